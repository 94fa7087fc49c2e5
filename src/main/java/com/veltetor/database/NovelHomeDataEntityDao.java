/*
 * Maps NovelHomeDataEntity objects to the NOVEL_HOME_DATA_ENTITY table for the greenDAO base
 * class: an auto-assigned Long _id followed by ten nullable TEXT columns. Writes go through a
 * bindValues overload, which fills 1-based statement parameters in column order. Reads go through
 * readEntity, which takes cursor columns from a starting offset in the same order. After an
 * insert, updateKeyAfterInsert copies the row id back onto the entity, so getKey and hasKey can
 * then identify the row for later updates and deletes. Column position, parameter index and cursor
 * offset are tied together and must move as one.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltetor.module.novel.model.db.NovelHomeDataEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOVEL_HOME_DATA_ENTITY".
*/
public class NovelHomeDataEntityDao extends AbstractDao<NovelHomeDataEntity, Long> {

    /**
     * The same name appears as a literal in createTable and dropTable, so changing it means
     * changing all three places.
     */
    public static final String TABLENAME = "NOVEL_HOME_DATA_ENTITY";

    /**
     * Properties of entity NovelHomeDataEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals run from 0 to 10 and match the column order in createTable. Parameter
         * n + 1 in bindValues and cursor column offset + n in readEntity belong to the Property
         * with ordinal n; for example, nodeHotProperty is ordinal 6, parameter 7 and offset + 6.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property typeProperty = new Property(1, String.class, "type", false, "TYPE");
        public final static Property bannerProperty = new Property(2, String.class, "banner", false, "BANNER");
        public final static Property noticeProperty = new Property(3, String.class, "notice", false, "NOTICE");
        public final static Property bookshelvesProperty = new Property(4, String.class, "bookshelves", false, "BOOKSHELVES");
        public final static Property blockProperty = new Property(5, String.class, "block", false, "BLOCK");
        public final static Property nodeHotProperty = new Property(6, String.class, "nodeHot", false, "NODE_HOT");
        public final static Property nodeFreeProperty = new Property(7, String.class, "nodeFree", false, "NODE_FREE");
        public final static Property nodeFinishedProperty = new Property(8, String.class, "nodeFinished", false, "NODE_FINISHED");
        public final static Property nodeEssenceProperty = new Property(9, String.class, "nodeEssence", false, "NODE_ESSENCE");
        public final static Property rankingProperty = new Property(10, String.class, "ranking", false, "RANKING");
    }

    /**
     * Builds the DAO from a config alone, with no session passed to the base class.
     */
    public NovelHomeDataEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO together with the session passed to the base class.
     */
    public NovelHomeDataEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE TABLE fails if the table already exists; passing true
        // adds IF NOT EXISTS so a repeated call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id is declared INTEGER PRIMARY KEY AUTOINCREMENT; every other column is plain TEXT
        // with no NOT NULL, which is why each one is bound and read with a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"NOVEL_HOME_DATA_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"BANNER\" TEXT," + // 2: banner
                "\"NOTICE\" TEXT," + // 3: notice
                "\"BOOKSHELVES\" TEXT," + // 4: bookshelves
                "\"BLOCK\" TEXT," + // 5: block
                "\"NODE_HOT\" TEXT," + // 6: nodeHot
                "\"NODE_FREE\" TEXT," + // 7: nodeFree
                "\"NODE_FINISHED\" TEXT," + // 8: nodeFinished
                "\"NODE_ESSENCE\" TEXT," + // 9: nodeEssence
                "\"RANKING\" TEXT);"); // 10: ranking
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement reads DROP TABLE IF EXISTS "NOVEL_HOME_DATA_ENTITY", so
        // dropping a missing table does not raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOVEL_HOME_DATA_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NovelHomeDataEntity entity) {
        // Resets every parameter to NULL, so any field skipped below for being null is written as
        // NULL, not as a value bound earlier on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When id is null, parameter 1 stays NULL and SQLite generates the _id on insert; when it
        // is set, the given value is written.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            // Each String field goes to parameter index ordinal + 1, so type (ordinal 1) binds to
            // 2 and ranking (ordinal 10) binds to 11.
            stmt.bindString(2, type);
        }
 
        String banner = entity.getBanner();
        if (banner != null) {
            stmt.bindString(3, banner);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(4, notice);
        }
 
        String bookshelves = entity.getBookshelves();
        if (bookshelves != null) {
            stmt.bindString(5, bookshelves);
        }
 
        String block = entity.getBlock();
        if (block != null) {
            stmt.bindString(6, block);
        }
 
        String nodeHot = entity.getNodeHot();
        if (nodeHot != null) {
            stmt.bindString(7, nodeHot);
        }
 
        String nodeFree = entity.getNodeFree();
        if (nodeFree != null) {
            stmt.bindString(8, nodeFree);
        }
 
        String nodeFinished = entity.getNodeFinished();
        if (nodeFinished != null) {
            stmt.bindString(9, nodeFinished);
        }
 
        String nodeEssence = entity.getNodeEssence();
        if (nodeEssence != null) {
            stmt.bindString(10, nodeEssence);
        }
 
        String ranking = entity.getRanking();
        if (ranking != null) {
            stmt.bindString(11, ranking);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NovelHomeDataEntity entity) {
        // Must stay identical to the DatabaseStatement overload above in parameter indexes and
        // null handling, since either overload may be used to write the entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String banner = entity.getBanner();
        if (banner != null) {
            stmt.bindString(3, banner);
        }
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(4, notice);
        }
 
        String bookshelves = entity.getBookshelves();
        if (bookshelves != null) {
            stmt.bindString(5, bookshelves);
        }
 
        String block = entity.getBlock();
        if (block != null) {
            stmt.bindString(6, block);
        }
 
        String nodeHot = entity.getNodeHot();
        if (nodeHot != null) {
            stmt.bindString(7, nodeHot);
        }
 
        String nodeFree = entity.getNodeFree();
        if (nodeFree != null) {
            stmt.bindString(8, nodeFree);
        }
 
        String nodeFinished = entity.getNodeFinished();
        if (nodeFinished != null) {
            stmt.bindString(9, nodeFinished);
        }
 
        String nodeEssence = entity.getNodeEssence();
        if (nodeEssence != null) {
            stmt.bindString(10, nodeEssence);
        }
 
        String ranking = entity.getRanking();
        if (ranking != null) {
            stmt.bindString(11, ranking);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; a NULL _id becomes a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NovelHomeDataEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from eleven consecutive cursor columns starting at offset, turning
        // each SQL NULL into a Java null.
        NovelHomeDataEntity entity = new NovelHomeDataEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // banner
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // notice
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookshelves
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // block
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nodeHot
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nodeFree
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nodeFinished
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nodeEssence
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // ranking
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NovelHomeDataEntity entity, int offset) {
        // Fills an existing entity in place with the same column-to-field mapping as the
        // constructor form above, so the two readEntity methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBanner(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNotice(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookshelves(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBlock(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNodeHot(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNodeFree(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNodeFinished(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNodeEssence(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRanking(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NovelHomeDataEntity entity, long rowId) {
        // After an insert, the row id SQLite returns is this table's _id, because _id is an
        // INTEGER PRIMARY KEY; storing it gives the entity the key that getKey returns.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NovelHomeDataEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NovelHomeDataEntity entity) {
        // Dereferences the entity directly, so callers must pass a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports a fixed true to the base class for every entity of this type.
        return true;
    }
    
}
