/*
 * Opens the reward SQLite database through greenDAO's open helper. A new database gets the reward
 * table, and an upgrade from schema version 1 adds two columns with ALTER TABLE.
 */
package com.veltetor.starunion.reward.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.veltetor.database.StarRewardEntityDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class RewardDbHelper extends DatabaseOpenHelper {
    /**
     * Package-private. RewardDbManager builds it with version 2, so a database stored at version 1
     * goes through onUpgrade.
     */
    RewardDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        // false means no IF NOT EXISTS clause, since onCreate runs only when the database is first
        // created.
        StarRewardEntityDao.createTable(db, false);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        addMissingColumns(db, oldVersion, newVersion);
    }

    private void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // SQLite refuses to add a NOT NULL column without a non-null default, so DEFAULT 0 is
            // required and fills existing rows with 0. Old versions other than 1 skip this step.
            addColumn(db, "STAR_REWARD_ENTITY", StarRewardEntityDao.Properties.rewardTimesProperty.columnName, "INTEGER NOT NULL DEFAULT 0");
            addColumn(db, "STAR_REWARD_ENTITY", StarRewardEntityDao.Properties.readTimeProperty.columnName, "LONG NOT NULL DEFAULT 0");
        }
    }

    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
    }
}
