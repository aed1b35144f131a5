/*
 * Maps LocalReminder entities to the LOCAL_REMINDER table and back, through the hooks that
 * greenDAO's AbstractDao calls. The four columns keep one order everywhere: in the Properties
 * indices, in CREATE TABLE, in the cursor offsets, and in the bind positions, which are one
 * higher. The key is the row id; an entity inserted without an id gets the new row id written back
 * into it.
 */
package com.belvarel.db;

// DAO for the LOCAL_REMINDER table, written in greenDAO 1.3's generated-DAO style.

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table LOCAL_REMINDER.
 */
public class LocalReminderDao extends AbstractDao<LocalReminder, Long> {

    public static final String TABLENAME = "LOCAL_REMINDER";

    /**
     * Properties of entity LocalReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property Time24 = new Property(3, String.class, "time24", false, "TIME24");
    };


    public LocalReminderDao(DaoConfig config) {
        super(config);
    }

    public LocalReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An _id declared INTEGER PRIMARY KEY stands for SQLite's rowid, so inserting a row with a
        // null id makes SQLite assign a new one.
        db.execSQL("CREATE TABLE " + constraint + "'LOCAL_REMINDER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'MESSAGE' TEXT," + // 2: message
                "'TIME24' TEXT);"); // 3: time24
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCAL_REMINDER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocalReminder entity) {
        // The statement is reused from call to call, so its bindings are cleared first. A null
        // field is then left unbound and stored as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Each bind position is the column index plus one: id at column 0 binds at 1, and
            // time24 at column 3 binds at 4.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }

        String time24 = entity.getTime24();
        if (time24 != null) {
            stmt.bindString(4, time24);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LocalReminder readEntity(Cursor cursor, int offset) {
        LocalReminder entity = new LocalReminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // time24
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalReminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime24(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LocalReminder entity, long rowId) {
        // For this table the row id is the id itself, so it is stored in the entity and returned
        // as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LocalReminder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
