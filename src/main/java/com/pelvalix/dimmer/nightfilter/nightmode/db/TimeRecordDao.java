/*
 * Maps TimeRecord objects to the TIME_RECORD table for greenDAO. It creates and drops the table,
 * binds an entity's fields into statements and rebuilds entities from cursor rows. Properties,
 * createTable, the bind indices and the cursor offsets all share the same column positions, so a
 * column change must be made in all of them. The id is the table key: it is null for new objects
 * and is filled from the insert's row id.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TimeRecordDao extends AbstractDao<TimeRecord, Long> {

    public static final String TABLENAME = "TIME_RECORD";

    /**
     * Properties of entity TimeRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column positions that readEntity uses. Statement bind indices
         * are these plus one, because SQL parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Unprotected_time = new Property(2, Long.class, "unprotected_time", false, "UNPROTECTED_TIME");
        public final static Property Protected_time = new Property(3, Long.class, "protected_time", false, "PROTECTED_TIME");
        public final static Property Stop_time = new Property(4, Long.class, "stop_time", false, "STOP_TIME");
    }


    public TimeRecordDao(DaoConfig config) {
        super(config);
    }
    
    public TimeRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call also succeeds on a database where the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so it is the SQLite row id, and an insert with a null id
        // gets a new value.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" TEXT," + // 1: date
                "\"UNPROTECTED_TIME\" INTEGER," + // 2: unprotected_time
                "\"PROTECTED_TIME\" INTEGER," + // 3: protected_time
                "\"STOP_TIME\" INTEGER);"); // 4: stop_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeRecord entity) {
        // Null fields are skipped below rather than bound. Clearing first makes those parameters
        // NULL instead of keeping a value from an earlier use of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Long unprotected_time = entity.getUnprotected_time();
        if (unprotected_time != null) {
            stmt.bindLong(3, unprotected_time);
        }
 
        Long protected_time = entity.getProtected_time();
        if (protected_time != null) {
            stmt.bindLong(4, protected_time);
        }
 
        Long stop_time = entity.getStop_time();
        if (stop_time != null) {
            stmt.bindLong(5, stop_time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeRecord entity) {
        // Same binding as the DatabaseStatement overload, but for raw Android statements. Both
        // overloads must stay in step with the column order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
 
        Long unprotected_time = entity.getUnprotected_time();
        if (unprotected_time != null) {
            stmt.bindLong(3, unprotected_time);
        }
 
        Long protected_time = entity.getProtected_time();
        if (protected_time != null) {
            stmt.bindLong(4, protected_time);
        }
 
        Long stop_time = entity.getStop_time();
        if (stop_time != null) {
            stmt.bindLong(5, stop_time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TimeRecord readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. With offset 2, id is read from
        // column 2 and stop_time from column 6, and NULL columns become null fields.
        TimeRecord entity = new TimeRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // unprotected_time
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // protected_time
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // stop_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TimeRecord entity, int offset) {
        // Fills an existing object in place, using the same columns and offsets as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnprotected_time(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setProtected_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStop_time(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TimeRecord entity, long rowId) {
        // Writing the row id back means a later insertOrReplace of the same object replaces its
        // row instead of adding a new one.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TimeRecord entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TimeRecord entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
