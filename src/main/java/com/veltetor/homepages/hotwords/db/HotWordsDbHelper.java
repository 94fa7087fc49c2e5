/*
 * Builds and migrates the SQLite schema for the hot-word table through greenDAO's open helper. A
 * fresh database and an upgrade from schema version 2 or lower both go through createTables. It
 * drops any existing table, recreates it with column names taken from the generated DAO
 * properties, and installs an update trigger on the display column. Because display rotation lives
 * in that trigger, callers only need to set display to 1.
 */
package com.veltetor.homepages.hotwords.db;

import android.content.Context;

import com.veltetor.database.HotWordsEntityDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class HotWordsDbHelper extends DatabaseOpenHelper {

    HotWordsDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        createTables(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Versions up to 2 are rebuilt rather than altered, so stored hot words are lost on that
        // upgrade. Later old versions make no schema change here.
        if (oldVersion <= 2) {
            db.execSQL("DROP TRIGGER IF EXISTS HOT_WORDS_ENTITY_TRIGGER");
            db.execSQL("DROP TABLE IF EXISTS HOT_WORDS_ENTITY");
            createTables(db);
        }
    }

    /***
     * 创建数据表及关联的触发器
     *
     * @param db 数据库
     */
    private void createTables(Database db) {
        // Dropping first lets createTables run both on a fresh file and after the upgrade path.
        db.execSQL("DROP TABLE IF EXISTS HOT_WORDS_ENTITY");
        db.execSQL("CREATE TABLE HOT_WORDS_ENTITY(" +
                HotWordsEntityDao.Properties.Id.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                HotWordsEntityDao.Properties.Title.columnName + " TEXT, " +
                HotWordsEntityDao.Properties.JumpUrl.columnName + " TEXT, " +
                HotWordsEntityDao.Properties.Icon.columnName + " INTEGER, " +
                HotWordsEntityDao.Properties.IsStatistics.columnName + " INTEGER, " +
                HotWordsEntityDao.Properties.JumpType.columnName + " INTEGER, " +
                HotWordsEntityDao.Properties.JumpChannel.columnName + " TEXT, " +
                HotWordsEntityDao.Properties.JumpToast.columnName + " TEXT, " +
                HotWordsEntityDao.Properties.JumpBackupUrl.columnName + " TEXT, " +
                HotWordsEntityDao.Properties.JumpTitle.columnName + " TEXT, " +
                HotWordsEntityDao.Properties.LoginStatus.columnName + " INTEGER, " +
                HotWordsEntityDao.Properties.Display.columnName + " INTEGER, " +
                HotWordsEntityDao.Properties.Search.columnName + " INTEGER, " +
                HotWordsEntityDao.Properties.Type.columnName + " INTEGER, " +
                HotWordsEntityDao.Properties.Color.columnName + " TEXT, " +
                HotWordsEntityDao.Properties.PreIconUrl.columnName + " TEXT);");
        // After any update of display, each type group's rows go back to display 0 once the group
        // has nothing left to show. For type 0 that means no row whose search is not 1 still has
        // display 0; for type 1, no row at all has display 0. Example: type-0 rows A (search 0,
        // display 0) and B (search 1, display 0). Setting A's display to 1 leaves zero unsearched,
        // undisplayed type-0 rows, so both A and B return to 0.
        db.execSQL("CREATE TRIGGER HOT_WORDS_ENTITY_TRIGGER AFTER UPDATE " +
                " OF " + HotWordsEntityDao.Properties.Display.columnName +
                " ON HOT_WORDS_ENTITY BEGIN " +
                " UPDATE HOT_WORDS_ENTITY SET " + HotWordsEntityDao.Properties.Display.columnName + " = 0 " +
               " WHERE((" + HotWordsEntityDao.Properties.Type.columnName + " = 0 AND " +
                "(SELECT COUNT(*) FROM HOT_WORDS_ENTITY WHERE " + HotWordsEntityDao.Properties.Type.columnName + " = 0 AND " +
                HotWordsEntityDao.Properties.Search.columnName + " != 1 AND " + HotWordsEntityDao.Properties.Display.columnName + " = 0) = 0)" +
               " OR (" +
                HotWordsEntityDao.Properties.Type.columnName + " = 1 AND " +
                "(SELECT COUNT(*) FROM HOT_WORDS_ENTITY WHERE " + HotWordsEntityDao.Properties.Type.columnName + " = 1 AND " +
                HotWordsEntityDao.Properties.Display.columnName + " = 0) = 0" +
                "));" +
                " END;");
    }
}
