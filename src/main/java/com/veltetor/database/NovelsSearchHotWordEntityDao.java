/*
 * Maps NovelsSearchHotWordEntity objects, each holding a single nullable hotWord string, to the
 * one-column NOVELS_SEARCH_HOT_WORD_ENTITY table for the greenDAO base class. The table has no
 * primary key, so the DAO's key type is Void. Writes bind hotWord to parameter 1, and reads take
 * it from the cursor at offset. The key hooks (readKey, getKey, hasKey and updateKeyAfterInsert)
 * always report no key, so rows cannot be identified by key after insert.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltetor.module.novel.model.db.NovelsSearchHotWordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOVELS_SEARCH_HOT_WORD_ENTITY".
*/
public class NovelsSearchHotWordEntityDao extends AbstractDao<NovelsSearchHotWordEntity, Void> {

    /**
     * Repeated literally in createTable and dropTable, so a rename must touch all three.
     */
    public static final String TABLENAME = "NOVELS_SEARCH_HOT_WORD_ENTITY";

    /**
     * Properties of entity NovelsSearchHotWordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only Property, with the primary-key flag false, so no column serves as a key.
         */
        public final static Property hotWordProperty = new Property(0, String.class, "hotWord", false, "HOT_WORD");
    }

    public NovelsSearchHotWordEntityDao(DaoConfig config) {
        super(config);
    }
    
    public NovelsSearchHotWordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table has just one nullable TEXT column and no primary key, so nothing prevents
        // duplicate rows with the same hotWord.
        db.execSQL("CREATE TABLE " + constraint + "\"NOVELS_SEARCH_HOT_WORD_ENTITY\" (" + //
                "\"HOT_WORD\" TEXT);"); // 0: hotWord
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; otherwise dropping a missing table raises
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOVELS_SEARCH_HOT_WORD_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NovelsSearchHotWordEntity entity) {
        // Resets the single parameter to NULL so that a null hotWord is stored as NULL rather than
        // a previously bound value.
        stmt.clearBindings();
 
        String hotWord = entity.getHotWord();
        // hotWord is bound only when present; this is the sole parameter in the insert.
        if (hotWord != null) {
            stmt.bindString(1, hotWord);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload above and must be kept the same.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NovelsSearchHotWordEntity entity) {
        stmt.clearBindings();
 
        String hotWord = entity.getHotWord();
        if (hotWord != null) {
            stmt.bindString(1, hotWord);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public NovelsSearchHotWordEntity readEntity(Cursor cursor, int offset) {
        // Reads the single hotWord column at offset, turning SQL NULL into Java null.
        NovelsSearchHotWordEntity entity = new NovelsSearchHotWordEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // hotWord
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NovelsSearchHotWordEntity entity, int offset) {
        // Updates an existing entity in place from the same column as the constructor form above.
        entity.setHotWord(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(NovelsSearchHotWordEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(NovelsSearchHotWordEntity entity) {
        // Returns null for every entity because the table defines no key.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NovelsSearchHotWordEntity entity) {
        // TODO
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns a fixed true to the base class even though entities here have no key.
        return true;
    }
    
}
