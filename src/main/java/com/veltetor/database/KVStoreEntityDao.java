/*
 * Maps KVStoreEntity objects to rows of the KVSTORE_ENTITY table for the greenDAO base class,
 * which calls these hooks when it inserts, updates, loads and deletes. createTable and dropTable
 * manage the schema. The two bindValues methods copy an entity into a prepared statement's
 * parameters, and readKey and the readEntity methods copy a cursor row back. All of them use one
 * column order: _id, KEY, VALUE, EXTRA. After an insert, updateKeyAfterInsert stores the new row
 * id on the entity, so getKey can later locate the row.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltetor.kvstore.KVStoreEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KVSTORE_ENTITY".
*/
public class KVStoreEntityDao extends AbstractDao<KVStoreEntity, Long> {

    /**
     * The table name is also written out as a literal in createTable and dropTable, so renaming
     * the table means changing all three.
     */
    public static final String TABLENAME = "KVSTORE_ENTITY";

    /**
     * Properties of entity KVStoreEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position. It must equal the cursor offset
         * used in readEntity and be one less than the parameter index used in bindValues; for
         * example, Key is position 1, cursor offset + 1 and parameter 2. Only Id is flagged as the
         * primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Extra = new Property(3, String.class, "extra", false, "EXTRA");
    }


    public KVStoreEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "KVSTORE_ENTITY"
        // (...), so calling it when the table already exists does nothing instead of failing with
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"KVSTORE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE\" TEXT," + // 2: value
                "\"EXTRA\" TEXT);"); // 3: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KVSTORE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KVStoreEntity entity) {
        // Clearing first resets every parameter to NULL. A field that is null below is simply not
        // bound, so it is stored as NULL rather than as a value left over from an earlier bind on
        // this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL; for an INTEGER PRIMARY KEY column SQLite then assigns
        // a fresh row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KVStoreEntity entity) {
        // Binds exactly as the DatabaseStatement overload above does; the two must keep the same
        // parameter indexes and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key sits at offset
        // + 0; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public KVStoreEntity readEntity(Cursor cursor, int offset) {
        KVStoreEntity entity = new KVStoreEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // extra
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, KVStoreEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(KVStoreEntity entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row, which for this INTEGER PRIMARY KEY
        // column is the _id itself, so the entity's key now matches its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(KVStoreEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KVStoreEntity entity) {
        // Unlike getKey, this calls getId without a null check, so the entity passed in must not
        // be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
