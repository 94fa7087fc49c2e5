/*
 * Maps Downloads objects to and from the twenty-one-column DOWNLOADS table through the hooks that
 * greenDAO's AbstractDao calls for inserts, updates, loads and key handling. Column position ties
 * everything together: Property ordinal n is column n in createTable, bind index n+1 in bindValues
 * and cursor offset+n in readEntity, so adding or moving a column means changing all of them in
 * step. Nullable text columns are bound only when set, while the NOT NULL integer columns are
 * bound from primitives. The header list is stored as one text column through StringListConverter.
 */
package com.veltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import java.util.List;

import com.veltetor.downloadprovider.downloads.Downloads;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOADS".
*/
public class DownloadsDao extends AbstractDao<Downloads, Long> {

    public static final String TABLENAME = "DOWNLOADS";

    /**
     * Properties of entity Downloads.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The boolean marks _id as the primary key, and the last argument is the SQL column name
         * that query builders use, as in DownloadDatabase's filters on uriProperty and
         * _idProperty.
         */
        public final static Property _idProperty = new Property(0, Long.class, "_id", true, "_id");
        /**
         * uri is nullable text; an eq filter with a non-null value never matches rows where it is
         * NULL.
         */
        public final static Property uriProperty = new Property(1, String.class, "uri", false, "URI");
        public final static Property methodProperty = new Property(2, int.class, "method", false, "METHOD");
        public final static Property _dataProperty = new Property(3, String.class, "_data", false, "_DATA");
        public final static Property mimetypeProperty = new Property(4, String.class, "mimetype", false, "MIMETYPE");
        public final static Property destinationProperty = new Property(5, int.class, "destination", false, "DESTINATION");
        public final static Property controlProperty = new Property(6, int.class, "control", false, "CONTROL");
        public final static Property statusProperty = new Property(7, int.class, "status", false, "STATUS");
        public final static Property numfailedProperty = new Property(8, int.class, "numfailed", false, "NUMFAILED");
        public final static Property lastmodProperty = new Property(9, long.class, "lastmod", false, "LASTMOD");
        public final static Property cookiedataProperty = new Property(10, String.class, "cookiedata", false, "COOKIEDATA");
        public final static Property useragentProperty = new Property(11, String.class, "useragent", false, "USERAGENT");
        public final static Property refererProperty = new Property(12, String.class, "referer", false, "REFERER");
        public final static Property total_bytesProperty = new Property(13, long.class, "total_bytes", false, "TOTAL_BYTES");
        public final static Property current_bytesProperty = new Property(14, long.class, "current_bytes", false, "CURRENT_BYTES");
        public final static Property etagProperty = new Property(15, String.class, "etag", false, "ETAG");
        public final static Property titleProperty = new Property(16, String.class, "title", false, "TITLE");
        public final static Property descriptionProperty = new Property(17, String.class, "description", false, "DESCRIPTION");
        public final static Property deletedProperty = new Property(18, int.class, "deleted", false, "DELETED");
        public final static Property flagProperty = new Property(19, int.class, "flag", false, "FLAG");
        /**
         * Stored as TEXT although the entity field is a list; the converter below does the
         * translation both ways.
         */
        public final static Property header_valueProperty = new Property(20, String.class, "header_value", false, "HEADER_VALUE");
    }

    /**
     * One converter instance serves both directions, turning the header list into a single
     * HEADER_VALUE string on write and back into a list on read.
     */
    private final StringListConverter header_valueConverter = new StringListConverter();

    public DownloadsDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so running against an existing table does nothing
        // instead of failing. DownloadDatabase passes false because its onCreate runs only when
        // the database file is new.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"URI\" TEXT," + // 1: uri
                "\"METHOD\" INTEGER NOT NULL ," + // 2: method
                "\"_DATA\" TEXT," + // 3: _data
                "\"MIMETYPE\" TEXT," + // 4: mimetype
                "\"DESTINATION\" INTEGER NOT NULL ," + // 5: destination
                "\"CONTROL\" INTEGER NOT NULL ," + // 6: control
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"NUMFAILED\" INTEGER NOT NULL ," + // 8: numfailed
                "\"LASTMOD\" INTEGER NOT NULL ," + // 9: lastmod
                "\"COOKIEDATA\" TEXT," + // 10: cookiedata
                "\"USERAGENT\" TEXT," + // 11: useragent
                "\"REFERER\" TEXT," + // 12: referer
                "\"TOTAL_BYTES\" INTEGER NOT NULL ," + // 13: total_bytes
                "\"CURRENT_BYTES\" INTEGER NOT NULL ," + // 14: current_bytes
                "\"ETAG\" TEXT," + // 15: etag
                "\"TITLE\" TEXT," + // 16: title
                "\"DESCRIPTION\" TEXT," + // 17: description
                "\"DELETED\" INTEGER NOT NULL ," + // 18: deleted
                "\"FLAG\" INTEGER NOT NULL ," + // 19: flag
                "\"HEADER_VALUE\" TEXT);"); // 20: header_value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOADS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Downloads entity) {
        // A statement may be reused across entities, so clearing first sets every parameter to
        // NULL. A null field skipped below is therefore stored as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            // Bind indexes are one-based, one past the Property ordinal. A null _id leaves
            // parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT id on insert.
            stmt.bindLong(1, _id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
        // Primitive fields feed the NOT NULL columns and are bound without a check, so an unset
        // field is stored as 0.
        stmt.bindLong(3, entity.getMethod());
 
        String _data = entity.get_data();
        if (_data != null) {
            stmt.bindString(4, _data);
        }
 
        String mimetype = entity.getMimetype();
        if (mimetype != null) {
            stmt.bindString(5, mimetype);
        }
        stmt.bindLong(6, entity.getDestination());
        stmt.bindLong(7, entity.getControl());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getNumfailed());
        stmt.bindLong(10, entity.getLastmod());
 
        String cookiedata = entity.getCookiedata();
        if (cookiedata != null) {
            stmt.bindString(11, cookiedata);
        }
 
        String useragent = entity.getUseragent();
        if (useragent != null) {
            stmt.bindString(12, useragent);
        }
 
        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(13, referer);
        }
        // Byte counts are long fields, so sizes beyond the int range are stored whole.
        stmt.bindLong(14, entity.getTotal_bytes());
        stmt.bindLong(15, entity.getCurrent_bytes());
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(16, etag);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(17, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(18, description);
        }
        stmt.bindLong(19, entity.getDeleted());
        stmt.bindLong(20, entity.getFlag());
 
        List<String> header_value = entity.getHeader_value();
        if (header_value != null) {
            // A null list leaves HEADER_VALUE NULL, and readEntity turns that back into a null
            // list rather than an empty one.
            stmt.bindString(21, header_valueConverter.convertToDatabaseValue(header_value));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Downloads entity) {
        // Mirrors the DatabaseStatement overload for paths that pass a raw Android
        // SQLiteStatement. Both overloads must bind the same indexes, or rows written by the two
        // paths would differ.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
        stmt.bindLong(3, entity.getMethod());
 
        String _data = entity.get_data();
        if (_data != null) {
            stmt.bindString(4, _data);
        }
 
        String mimetype = entity.getMimetype();
        if (mimetype != null) {
            stmt.bindString(5, mimetype);
        }
        stmt.bindLong(6, entity.getDestination());
        stmt.bindLong(7, entity.getControl());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getNumfailed());
        stmt.bindLong(10, entity.getLastmod());
 
        String cookiedata = entity.getCookiedata();
        if (cookiedata != null) {
            stmt.bindString(11, cookiedata);
        }
 
        String useragent = entity.getUseragent();
        if (useragent != null) {
            stmt.bindString(12, useragent);
        }
 
        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(13, referer);
        }
        stmt.bindLong(14, entity.getTotal_bytes());
        stmt.bindLong(15, entity.getCurrent_bytes());
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(16, etag);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(17, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(18, description);
        }
        stmt.bindLong(19, entity.getDeleted());
        stmt.bindLong(20, entity.getFlag());
 
        List<String> header_value = entity.getHeader_value();
        if (header_value != null) {
            // Uses the same conversion as the other overload, so both paths store identical header
            // text.
            stmt.bindString(21, header_valueConverter.convertToDatabaseValue(header_value));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key comes from the
        // first of them. A NULL key is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Downloads readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and only nullable columns are checked with isNull; NOT
        // NULL columns go straight to getInt or getLong. With offset 0, column 20 holds the header
        // text, which is converted back into a list.
        Downloads entity = new Downloads( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.getInt(offset + 2), // method
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // _data
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mimetype
            cursor.getInt(offset + 5), // destination
            cursor.getInt(offset + 6), // control
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8), // numfailed
            cursor.getLong(offset + 9), // lastmod
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cookiedata
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // useragent
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // referer
            cursor.getLong(offset + 13), // total_bytes
            cursor.getLong(offset + 14), // current_bytes
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // etag
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // title
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // description
            cursor.getInt(offset + 18), // deleted
            cursor.getInt(offset + 19), // flag
            cursor.isNull(offset + 20) ? null : header_valueConverter.convertToEntityProperty(cursor.getString(offset + 20)) // header_value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Downloads entity, int offset) {
        // Refills an object that already exists instead of building a new one. Every mapped column
        // is overwritten, and nullable fields may be set back to null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMethod(cursor.getInt(offset + 2));
        entity.set_data(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMimetype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDestination(cursor.getInt(offset + 5));
        entity.setControl(cursor.getInt(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setNumfailed(cursor.getInt(offset + 8));
        entity.setLastmod(cursor.getLong(offset + 9));
        entity.setCookiedata(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUseragent(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReferer(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTotal_bytes(cursor.getLong(offset + 13));
        entity.setCurrent_bytes(cursor.getLong(offset + 14));
        entity.setEtag(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTitle(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDescription(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDeleted(cursor.getInt(offset + 18));
        entity.setFlag(cursor.getInt(offset + 19));
        // A NULL HEADER_VALUE sets the list to null without calling the converter.
        entity.setHeader_value(cursor.isNull(offset + 20) ? null : header_valueConverter.convertToEntityProperty(cursor.getString(offset + 20)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Downloads entity, long rowId) {
        // Writes SQLite's new row id into the entity so that later update or delete calls can find
        // the row. This is the id that DownloadDatabase.insert returns.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Downloads entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Downloads entity) {
        // An entity counts as having a key only once _id is set, which updateKeyAfterInsert does
        // after an insert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that Downloads objects are mutable, which matches the
        // setters used by the in-place readEntity and by updateKeyAfterInsert.
        return true;
    }
    
}
