/*
 * Maps StarRewardEntity objects to rows of the STAR_REWARD_ENTITY SQLite table for greenDAO's
 * AbstractDao, keyed by a nullable Long id. createTable and dropTable manage the schema. The two
 * bindValues methods write an entity into an insert or update statement, the readEntity pair and
 * readKey rebuild it from a cursor, and updateKeyAfterInsert stores the generated row id back. All
 * of them depend on one fixed column order: _id, TEXT, TYPE, READ_TIME_STAMP, REWARD_TIMES,
 * READ_TIME, which the Properties ordinals also follow.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltetor.starunion.reward.db.StarRewardEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STAR_REWARD_ENTITY".
*/
public class StarRewardEntityDao extends AbstractDao<StarRewardEntity, Long> {

    public static final String TABLENAME = "STAR_REWARD_ENTITY";

    /**
     * Properties of entity StarRewardEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the column order in createTable and the cursor offsets in
         * readEntity; only the id property is marked as the primary key.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property textProperty = new Property(1, String.class, "text", false, "TEXT");
        public final static Property typeProperty = new Property(2, int.class, "type", false, "TYPE");
        public final static Property readTimeStampProperty = new Property(3, Long.class, "readTimeStamp", false, "READ_TIME_STAMP");
        public final static Property rewardTimesProperty = new Property(4, int.class, "rewardTimes", false, "REWARD_TIMES");
        public final static Property readTimeProperty = new Property(5, long.class, "readTime", false, "READ_TIME");
    }


    public StarRewardEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, TEXT and READ_TIME_STAMP may hold NULL; the three NOT NULL columns back
        // primitive fields, so readEntity reads them without isNull checks. With ifNotExists true
        // the statement becomes CREATE TABLE IF NOT EXISTS and does nothing when the table already
        // exists.
        db.execSQL("CREATE TABLE " + constraint + "\"STAR_REWARD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"READ_TIME_STAMP\" INTEGER," + // 3: readTimeStamp
                "\"REWARD_TIMES\" INTEGER NOT NULL ," + // 4: rewardTimes
                "\"READ_TIME\" INTEGER NOT NULL );"); // 5: readTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STAR_REWARD_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StarRewardEntity entity) {
        // Clearing first matters because the statement is reused. A null id, key or time is simply
        // not bound, and after clearBindings an unbound parameter reaches SQLite as NULL rather
        // than as the previous entity's value. A null id then lets the AUTOINCREMENT primary key
        // choose the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Parameter indexes are column position plus one, so getKey fills TEXT (2) and getTime
        // fills READ_TIME_STAMP (4).
        String text = entity.getKey();
        if (text != null) {
            stmt.bindString(2, text);
        }
        stmt.bindLong(3, entity.getType());
 
        Long readTimeStamp = entity.getTime();
        if (readTimeStamp != null) {
            stmt.bindLong(4, readTimeStamp);
        }
        stmt.bindLong(5, entity.getCount());
        stmt.bindLong(6, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StarRewardEntity entity) {
        // Same binding as the DatabaseStatement variant, for a raw Android SQLiteStatement; the
        // two must be kept in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String text = entity.getKey();
        if (text != null) {
            stmt.bindString(2, text);
        }
        stmt.bindLong(3, entity.getType());
 
        Long readTimeStamp = entity.getTime();
        if (readTimeStamp != null) {
            stmt.bindLong(4, readTimeStamp);
        }
        stmt.bindLong(5, entity.getCount());
        stmt.bindLong(6, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor; with offset 0 the id is
        // column 0, with offset 3 it would be column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StarRewardEntity readEntity(Cursor cursor, int offset) {
        // Column k of the entity is read at offset + k, so READ_TIME comes from offset + 5; the
        // nullable columns turn SQL NULL into a Java null.
        StarRewardEntity entity = new StarRewardEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // readTimeStamp
            cursor.getInt(offset + 4), // rewardTimes
            cursor.getLong(offset + 5) // readTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StarRewardEntity entity, int offset) {
        // Refills an existing entity in place, using the same offsets and null handling as the
        // constructor-based variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
        entity.setTimestamp(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StarRewardEntity entity, long rowId) {
        // Receives the row id SQLite produced for the insert, so an entity inserted with a null id
        // ends up holding its assigned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StarRewardEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(StarRewardEntity entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
