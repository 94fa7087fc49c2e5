/*
 * Maps NovelsBookshelfEntity objects to the NOVELS_BOOKSHELF_ENTITY table for the greenDAO base
 * class, with a caller-supplied String ID as the primary key. String fields are nullable and bound
 * or read only when present. Numeric fields map to NOT NULL columns and are always bound, then
 * read back without null checks. Because the key is text, the row id SQLite returns on insert is
 * ignored, and the entity keeps its own ID. bindValues parameter indexes, Property ordinals and
 * readEntity cursor offsets follow one column order and must be changed together.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOVELS_BOOKSHELF_ENTITY".
*/
public class NovelsBookshelfEntityDao extends AbstractDao<NovelsBookshelfEntity, String> {

    /**
     * Also written out literally in createTable and dropTable, so all three must agree.
     */
    public static final String TABLENAME = "NOVELS_BOOKSHELF_ENTITY";

    /**
     * Properties of entity NovelsBookshelfEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key here is a String stored in column ID, not an auto-assigned _id, so the
         * caller must set it before inserting.
         */
        public final static Property idProperty = new Property(0, String.class, "id", true, "ID");
        public final static Property titleProperty = new Property(1, String.class, "title", false, "TITLE");
        public final static Property authorProperty = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property shortIntroProperty = new Property(3, String.class, "shortIntro", false, "SHORT_INTRO");
        public final static Property coverProperty = new Property(4, String.class, "cover", false, "COVER");
        /**
         * Properties with primitive types (double, long, int) match the NOT NULL REAL and INTEGER
         * columns in createTable; the String properties match nullable TEXT columns.
         */
        public final static Property retentionRatioProperty = new Property(5, double.class, "retentionRatio", false, "RETENTION_RATIO");
        public final static Property updatedProperty = new Property(6, long.class, "updated", false, "UPDATED");
        public final static Property chaptersCountProperty = new Property(7, int.class, "chaptersCount", false, "CHAPTERS_COUNT");
        public final static Property lastChapterProperty = new Property(8, String.class, "lastChapter", false, "LAST_CHAPTER");
        public final static Property latelyFollowerProperty = new Property(9, int.class, "latelyFollower", false, "LATELY_FOLLOWER");
        /**
         * The column name ORDER is an SQL keyword; createTable and dropTable wrap every identifier
         * in double quotes, which lets it be used as a column name.
         */
        public final static Property orderProperty = new Property(10, int.class, "order", false, "ORDER");
        public final static Property orderTitleProperty = new Property(11, String.class, "orderTitle", false, "ORDER_TITLE");
        public final static Property tocIdProperty = new Property(12, String.class, "tocId", false, "TOC_ID");
        public final static Property tocNameProperty = new Property(13, String.class, "tocName", false, "TOC_NAME");
        public final static Property wordIndexProperty = new Property(14, int.class, "wordIndex", false, "WORD_INDEX");
        public final static Property user_updatedProperty = new Property(15, long.class, "user_updated", false, "USER_UPDATED");
        public final static Property deleteFlagProperty = new Property(16, int.class, "deleteFlag", false, "DELETE_FLAG");
        public final static Property recommendFlagProperty = new Property(17, int.class, "recommendFlag", false, "RECOMMEND_FLAG");
    }

    /**
     * Creates the DAO from a config only, without passing a session to the base class.
     */
    public NovelsBookshelfEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Creates the DAO with a session, which is passed on to the base class.
     */
    public NovelsBookshelfEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS, so it can run
        // against a database that already has the table; with false it errors in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared TEXT PRIMARY KEY NOT NULL, so inserting an entity whose id is null leaves
        // parameter 1 NULL and SQLite rejects the row with a NOT NULL constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"NOVELS_BOOKSHELF_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"AUTHOR\" TEXT," + // 2: author
                "\"SHORT_INTRO\" TEXT," + // 3: shortIntro
                "\"COVER\" TEXT," + // 4: cover
                "\"RETENTION_RATIO\" REAL NOT NULL ," + // 5: retentionRatio
                "\"UPDATED\" INTEGER NOT NULL ," + // 6: updated
                "\"CHAPTERS_COUNT\" INTEGER NOT NULL ," + // 7: chaptersCount
                "\"LAST_CHAPTER\" TEXT," + // 8: lastChapter
                "\"LATELY_FOLLOWER\" INTEGER NOT NULL ," + // 9: latelyFollower
                "\"ORDER\" INTEGER NOT NULL ," + // 10: order
                "\"ORDER_TITLE\" TEXT," + // 11: orderTitle
                "\"TOC_ID\" TEXT," + // 12: tocId
                "\"TOC_NAME\" TEXT," + // 13: tocName
                "\"WORD_INDEX\" INTEGER NOT NULL ," + // 14: wordIndex
                "\"USER_UPDATED\" INTEGER NOT NULL ," + // 15: user_updated
                "\"DELETE_FLAG\" INTEGER NOT NULL ," + // 16: deleteFlag
                "\"RECOMMEND_FLAG\" INTEGER NOT NULL );"); // 17: recommendFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Adding IF EXISTS lets the drop succeed even when the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOVELS_BOOKSHELF_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NovelsBookshelfEntity entity) {
        // Clearing resets every parameter to NULL, so a String field skipped below is stored as
        // NULL instead of a value bound earlier on this statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        // The id is bound as text at parameter 1, matching the TEXT primary key column.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
 
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(4, shortIntro);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
        // Primitive fields cannot be null, so they are bound unconditionally: retentionRatio as a
        // double, and the long and int fields through bindLong, which widens an int such as
        // chaptersCount 42 to 42L.
        stmt.bindDouble(6, entity.getRetentionRatio());
        stmt.bindLong(7, entity.getUpdated());
        stmt.bindLong(8, entity.getChaptersCount());
 
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(9, lastChapter);
        }
        stmt.bindLong(10, entity.getLatelyFollower());
        // order (ordinal 10) binds to parameter 11, the quoted ORDER column.
        stmt.bindLong(11, entity.getOrder());
 
        String orderTitle = entity.getOrderTitle();
        if (orderTitle != null) {
            stmt.bindString(12, orderTitle);
        }
 
        String tocId = entity.getTocId();
        if (tocId != null) {
            stmt.bindString(13, tocId);
        }
 
        String tocName = entity.getTocName();
        if (tocName != null) {
            stmt.bindString(14, tocName);
        }
        // The four trailing int and long fields fill parameters 15 to 18, the last four NOT NULL
        // INTEGER columns.
        stmt.bindLong(15, entity.getWordIndex());
        stmt.bindLong(16, entity.getUser_updated());
        stmt.bindLong(17, entity.getDeleteFlag());
        stmt.bindLong(18, entity.getRecommendFlag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NovelsBookshelfEntity entity) {
        // Mirrors the DatabaseStatement overload above parameter for parameter; any column change
        // must be made in both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
 
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(4, shortIntro);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
        stmt.bindDouble(6, entity.getRetentionRatio());
        stmt.bindLong(7, entity.getUpdated());
        stmt.bindLong(8, entity.getChaptersCount());
 
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(9, lastChapter);
        }
        stmt.bindLong(10, entity.getLatelyFollower());
        stmt.bindLong(11, entity.getOrder());
 
        String orderTitle = entity.getOrderTitle();
        if (orderTitle != null) {
            stmt.bindString(12, orderTitle);
        }
 
        String tocId = entity.getTocId();
        if (tocId != null) {
            stmt.bindString(13, tocId);
        }
 
        String tocName = entity.getTocName();
        if (tocName != null) {
            stmt.bindString(14, tocName);
        }
        stmt.bindLong(15, entity.getWordIndex());
        stmt.bindLong(16, entity.getUser_updated());
        stmt.bindLong(17, entity.getDeleteFlag());
        stmt.bindLong(18, entity.getRecommendFlag());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a String from the first of this entity's columns, and a NULL ID
        // becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NovelsBookshelfEntity readEntity(Cursor cursor, int offset) {
        // Takes eighteen consecutive columns from offset. String columns go through isNull so SQL
        // NULL becomes Java null, while the REAL and INTEGER columns are read directly, because
        // createTable declares them NOT NULL.
        NovelsBookshelfEntity entity = new NovelsBookshelfEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // author
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shortIntro
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.getDouble(offset + 5), // retentionRatio
            cursor.getLong(offset + 6), // updated
            cursor.getInt(offset + 7), // chaptersCount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastChapter
            cursor.getInt(offset + 9), // latelyFollower
            cursor.getInt(offset + 10), // order
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // orderTitle
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tocId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tocName
            cursor.getInt(offset + 14), // wordIndex
            cursor.getLong(offset + 15), // user_updated
            cursor.getInt(offset + 16), // deleteFlag
            cursor.getInt(offset + 17) // recommendFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NovelsBookshelfEntity entity, int offset) {
        // Fills an existing entity in place using the same offsets as the constructor form above,
        // so both readEntity methods must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShortIntro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull check is needed for the numeric columns, which createTable declares NOT NULL.
        entity.setRetentionRatio(cursor.getDouble(offset + 5));
        entity.setUpdated(cursor.getLong(offset + 6));
        entity.setChaptersCount(cursor.getInt(offset + 7));
        entity.setLastChapter(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLatelyFollower(cursor.getInt(offset + 9));
        entity.setOrder(cursor.getInt(offset + 10));
        entity.setOrderTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTocId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTocName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWordIndex(cursor.getInt(offset + 14));
        entity.setUser_updated(cursor.getLong(offset + 15));
        entity.setDeleteFlag(cursor.getInt(offset + 16));
        entity.setRecommendFlag(cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(NovelsBookshelfEntity entity, long rowId) {
        // rowId is ignored because the key is the String ID the entity already carries; returning
        // it leaves the entity's key unchanged by the insert.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(NovelsBookshelfEntity entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NovelsBookshelfEntity entity) {
        // An entity counts as keyed only when its String id is set; the entity itself must not be
        // null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true for every entity of this type.
        return true;
    }
    
}
