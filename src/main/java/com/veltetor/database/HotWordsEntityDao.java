/*
 * Maps HotWordsEntity objects to and from the sixteen-column HOT_WORDS_ENTITY table through
 * greenDAO's AbstractDao hooks. Column position n is Property ordinal n, bind index n+1 and cursor
 * offset+n. createTable, both bindValues overloads and the setter-based readEntity list the
 * columns in that order. The constructor-based readEntity is the exception: it passes columns in
 * the constructor's parameter order, so each argument's offset, not its place in the list, must
 * match the column. Nullable text is bound only when set, while NOT NULL integers are bound from
 * primitives.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltetor.homepages.hotwords.db.HotWordsEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HOT_WORDS_ENTITY".
*/
public class HotWordsEntityDao extends AbstractDao<HotWordsEntity, Long> {

    public static final String TABLENAME = "HOT_WORDS_ENTITY";

    /**
     * Properties of entity HotWordsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the primary key and maps to the _id column that AUTOINCREMENT fills. The constant
         * names follow the entity's field names, not the column names.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property JumpUrl = new Property(2, String.class, "jumpUrl", false, "JUMP_URL");
        public final static Property Icon = new Property(3, int.class, "icon", false, "ICON");
        public final static Property IsStatistics = new Property(4, int.class, "isStatistics", false, "IS_STATISTICS");
        public final static Property JumpType = new Property(5, int.class, "jumpType", false, "JUMP_TYPE");
        public final static Property JumpChannel = new Property(6, String.class, "jumpChannel", false, "JUMP_CHANNEL");
        public final static Property JumpToast = new Property(7, String.class, "jumpToast", false, "JUMP_TOAST");
        public final static Property JumpBackupUrl = new Property(8, String.class, "jumpBackupUrl", false, "JUMP_BACKUP_URL");
        public final static Property JumpTitle = new Property(9, String.class, "jumpTitle", false, "JUMP_TITLE");
        public final static Property LoginStatus = new Property(10, int.class, "loginStatus", false, "LOGIN_STATUS");
        public final static Property Display = new Property(11, int.class, "display", false, "DISPLAY");
        public final static Property Search = new Property(12, int.class, "search", false, "SEARCH");
        public final static Property Type = new Property(13, int.class, "type", false, "TYPE");
        public final static Property Color = new Property(14, String.class, "color", false, "COLOR");
        /**
         * The last ordinal is 15, so a full row occupies cursor offsets offset through offset+15.
         */
        public final static Property PreIconUrl = new Property(15, String.class, "preIconUrl", false, "PRE_ICON_URL");
    }


    public HotWordsEntityDao(DaoConfig config) {
        super(config);
    }
    
    public HotWordsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when true is passed, so false fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOT_WORDS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"TITLE\" TEXT," + // 1: title
                "\"JUMP_URL\" TEXT," + // 2: jumpUrl
                "\"ICON\" INTEGER NOT NULL ," + // 3: icon
                "\"IS_STATISTICS\" INTEGER NOT NULL ," + // 4: isStatistics
                "\"JUMP_TYPE\" INTEGER NOT NULL ," + // 5: jumpType
                "\"JUMP_CHANNEL\" TEXT," + // 6: jumpChannel
                "\"JUMP_TOAST\" TEXT," + // 7: jumpToast
                "\"JUMP_BACKUP_URL\" TEXT," + // 8: jumpBackupUrl
                "\"JUMP_TITLE\" TEXT," + // 9: jumpTitle
                "\"LOGIN_STATUS\" INTEGER NOT NULL ," + // 10: loginStatus
                "\"DISPLAY\" INTEGER NOT NULL ," + // 11: display
                "\"SEARCH\" INTEGER NOT NULL ," + // 12: search
                "\"TYPE\" INTEGER NOT NULL ," + // 13: type
                "\"COLOR\" TEXT," + // 14: color
                "\"PRE_ICON_URL\" TEXT);"); // 15: preIconUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOT_WORDS_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HotWordsEntity entity) {
        // Clearing first sets every parameter to NULL, so a null text field skipped below is
        // stored as NULL, not as a value left over from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, and SQLite picks the next AUTOINCREMENT value on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(3, jumpUrl);
        }
        // icon, isStatistics and jumpType are primitives behind NOT NULL columns and are bound
        // without a check.
        stmt.bindLong(4, entity.getIcon());
        stmt.bindLong(5, entity.getIsStatistics());
        stmt.bindLong(6, entity.getJumpType());
 
        String jumpChannel = entity.getJumpChannel();
        if (jumpChannel != null) {
            stmt.bindString(7, jumpChannel);
        }
 
        String jumpToast = entity.getJumpToast();
        if (jumpToast != null) {
            stmt.bindString(8, jumpToast);
        }
 
        String jumpBackupUrl = entity.getJumpBackupUrl();
        if (jumpBackupUrl != null) {
            stmt.bindString(9, jumpBackupUrl);
        }
 
        String jumpTitle = entity.getJumpTitle();
        if (jumpTitle != null) {
            stmt.bindString(10, jumpTitle);
        }
        // Indexes 11 to 14 carry loginStatus, display, search and type. Misnumbering one would
        // quietly swap values between INTEGER columns.
        stmt.bindLong(11, entity.getLoginStatus());
        stmt.bindLong(12, entity.getDisplay());
        stmt.bindLong(13, entity.getSearch());
        stmt.bindLong(14, entity.getType());
 
        String color = entity.getColor();
        if (color != null) {
            // An unset color stays NULL, and readEntity reads it back as null.
            stmt.bindString(15, color);
        }
 
        String preIconUrl = entity.getPreIconUrl();
        if (preIconUrl != null) {
            // preIconUrl is the last column: bind index 16 for ordinal 15.
            stmt.bindString(16, preIconUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HotWordsEntity entity) {
        // Binds exactly as the DatabaseStatement overload does, for paths that pass a raw
        // SQLiteStatement; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(3, jumpUrl);
        }
        stmt.bindLong(4, entity.getIcon());
        stmt.bindLong(5, entity.getIsStatistics());
        stmt.bindLong(6, entity.getJumpType());
 
        String jumpChannel = entity.getJumpChannel();
        if (jumpChannel != null) {
            stmt.bindString(7, jumpChannel);
        }
 
        String jumpToast = entity.getJumpToast();
        if (jumpToast != null) {
            stmt.bindString(8, jumpToast);
        }
 
        String jumpBackupUrl = entity.getJumpBackupUrl();
        if (jumpBackupUrl != null) {
            stmt.bindString(9, jumpBackupUrl);
        }
 
        String jumpTitle = entity.getJumpTitle();
        if (jumpTitle != null) {
            stmt.bindString(10, jumpTitle);
        }
        stmt.bindLong(11, entity.getLoginStatus());
        stmt.bindLong(12, entity.getDisplay());
        stmt.bindLong(13, entity.getSearch());
        stmt.bindLong(14, entity.getType());
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(15, color);
        }
 
        String preIconUrl = entity.getPreIconUrl();
        if (preIconUrl != null) {
            stmt.bindString(16, preIconUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block at offset, returning null
        // when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HotWordsEntity readEntity(Cursor cursor, int offset) {
        // Arguments are in the constructor's order, not the table's, so the offsets jump: the
        // third argument is icon from offset+3, and jumpUrl from offset+2 comes tenth. Each
        // ordinal from 0 to 15 is read exactly once. Nullable text is checked with isNull, while
        // NOT NULL integers are read directly. A new column must be placed according to the
        // constructor's parameter list but read at its own column offset.
        HotWordsEntity entity = new HotWordsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.getInt(offset + 3), // icon
            cursor.getInt(offset + 4), // isStatistics
            cursor.getInt(offset + 11), // display
            cursor.getInt(offset + 12), // search
            cursor.getInt(offset + 13), // type
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // color
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // preIconUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jumpUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // jumpTitle
            cursor.getInt(offset + 5), // jumpType
            cursor.getInt(offset + 10), // loginStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // jumpChannel
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // jumpBackupUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // jumpToast
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HotWordsEntity entity, int offset) {
        // Refills an object that already exists, with offsets running 0 to 15 in sequence. Every
        // mapped field is overwritten, and nullable fields may be set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJumpUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.getInt(offset + 3));
        entity.setIsStatistics(cursor.getInt(offset + 4));
        entity.setJumpType(cursor.getInt(offset + 5));
        entity.setJumpChannel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJumpToast(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJumpBackupUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJumpTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLoginStatus(cursor.getInt(offset + 10));
        entity.setDisplay(cursor.getInt(offset + 11));
        entity.setSearch(cursor.getInt(offset + 12));
        entity.setType(cursor.getInt(offset + 13));
        entity.setColor(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPreIconUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HotWordsEntity entity, long rowId) {
        // Copies the new row id into the entity so that later updates and deletes address that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HotWordsEntity entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(HotWordsEntity entity) {
        // An entity counts as stored once its id is set, which updateKeyAfterInsert does after an
        // insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks HotWordsEntity objects as mutable, which matches the setters used
        // by the in-place readEntity and by updateKeyAfterInsert.
        return true;
    }
    
}
