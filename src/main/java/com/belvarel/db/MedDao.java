/*
 * Maps Med entities to the MED table and back, through the hooks that greenDAO's AbstractDao
 * calls. All 17 columns keep one order in four places: the Properties indices, CREATE TABLE, the
 * cursor offsets and the bind positions, which are one higher because SQLite counts from 1. Adding
 * or moving a column means changing all four together. The key is the NAME text column at position
 * 8, not a row id, so a Med needs a name before it is stored, and inserting it assigns no key.
 */
package com.belvarel.db;

// DAO for the MED table (entity com.belvarel.db.Med, key NAME: the cache of medication suggestions holds one row per name), written in greenDAO 1.3's
// generated-DAO style. Med's schedule list is not a column and is not stored.

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MED.
 */
public class MedDao extends AbstractDao<Med, String> {

    public static final String TABLENAME = "MED";

    /**
     * Properties of entity Med.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Name, at index 8, is flagged as the primary key, and every other property may be
         * null.
         */
        public final static Property Spl_set_id = new Property(0, String.class, "spl_set_id", false, "SPL_SET_ID");
        public final static Property Ndc9 = new Property(1, String.class, "ndc9", false, "NDC9");
        public final static Property Ndc11 = new Property(2, String.class, "ndc11", false, "NDC11");
        public final static Property Dosage_form = new Property(3, String.class, "dosage_form", false, "DOSAGE_FORM");
        public final static Property Shape = new Property(4, String.class, "shape", false, "SHAPE");
        public final static Property Size = new Property(5, String.class, "size", false, "SIZE");
        public final static Property Color = new Property(6, String.class, "color", false, "COLOR");
        /**
         * Score is the only Integer column. It is read with getInt and bound with bindLong, which
         * widens the value to long.
         */
        public final static Property Score = new Property(7, Integer.class, "score", false, "SCORE");
        public final static Property Name = new Property(8, String.class, "name", true, "NAME");
        public final static Property Rx_name = new Property(9, String.class, "rx_name", false, "RX_NAME");
        public final static Property Updated_at = new Property(10, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Imprint = new Property(11, String.class, "imprint", false, "IMPRINT");
        public final static Property Image_url = new Property(12, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Strength = new Property(13, String.class, "strength", false, "STRENGTH");
        /**
         * The last three columns are Long values, read with getLong and bound with bindLong.
         */
        public final static Property Oakz_id = new Property(14, Long.class, "oakz_id", false, "OAKZ_ID");
        public final static Property User_id = new Property(15, Long.class, "user_id", false, "USER_ID");
        public final static Property Medication_id = new Property(16, Long.class, "medication_id", false, "MEDICATION_ID");
    };


    public MedDao(DaoConfig config) {
        super(config);
    }

    public MedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME is TEXT PRIMARY KEY NOT NULL, so SQLite keeps one row per name. A plain insert with
        // a name already in the table fails, and a null name is refused. SCORE and the three id
        // columns are INTEGER; every other column is TEXT and nullable.
        db.execSQL("CREATE TABLE " + constraint + "'MED' (" + //
                "'SPL_SET_ID' TEXT," + // 0: spl_set_id
                "'NDC9' TEXT," + // 1: ndc9
                "'NDC11' TEXT," + // 2: ndc11
                "'DOSAGE_FORM' TEXT," + // 3: dosage_form
                "'SHAPE' TEXT," + // 4: shape
                "'SIZE' TEXT," + // 5: size
                "'COLOR' TEXT," + // 6: color
                "'SCORE' INTEGER," + // 7: score
                "'NAME' TEXT PRIMARY KEY NOT NULL ," + // 8: name
                "'RX_NAME' TEXT," + // 9: rx_name
                "'UPDATED_AT' TEXT," + // 10: updated_at
                "'IMPRINT' TEXT," + // 11: imprint
                "'IMAGE_URL' TEXT," + // 12: image_url
                "'STRENGTH' TEXT," + // 13: strength
                "'OAKZ_ID' INTEGER," + // 14: oakz_id
                "'USER_ID' INTEGER," + // 15: user_id
                "'MEDICATION_ID' INTEGER);"); // 16: medication_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // DevOpenHelper's upgrade passes true here, so the drop also works when the table was
        // never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Med entity) {
        // The statement is reused from call to call, so its bindings are cleared first. Each null
        // field then stays unbound and is stored as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        String spl_set_id = entity.getSpl_set_id();
        if (spl_set_id != null) {
            stmt.bindString(1, spl_set_id);
        }

        String ndc9 = entity.getNdc9();
        if (ndc9 != null) {
            stmt.bindString(2, ndc9);
        }

        String ndc11 = entity.getNdc11();
        if (ndc11 != null) {
            stmt.bindString(3, ndc11);
        }

        String dosage_form = entity.getDosage_form();
        if (dosage_form != null) {
            stmt.bindString(4, dosage_form);
        }

        String shape = entity.getShape();
        if (shape != null) {
            stmt.bindString(5, shape);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(6, size);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(7, color);
        }

        Integer score = entity.getScore();
        if (score != null) {
            // The Integer is unboxed and widened to long for bindLong, and SQLite stores it as
            // INTEGER.
            stmt.bindLong(8, score);
        }

        String name = entity.getName();
        if (name != null) {
            // A null name is left unbound like any other null field, so the row reaches the NOT
            // NULL constraint on NAME and the write fails.
            stmt.bindString(9, name);
        }

        String rx_name = entity.getRx_name();
        if (rx_name != null) {
            stmt.bindString(10, rx_name);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(11, updated_at);
        }

        String imprint = entity.getImprint();
        if (imprint != null) {
            stmt.bindString(12, imprint);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(13, image_url);
        }

        String strength = entity.getStrength();
        if (strength != null) {
            stmt.bindString(14, strength);
        }

        Long oakz_id = entity.getOakz_id();
        if (oakz_id != null) {
            stmt.bindLong(15, oakz_id);
        }

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(16, user_id);
        }

        Long medication_id = entity.getMedication_id();
        if (medication_id != null) {
            // Column 16 binds at position 17, the last of the 17 bind positions.
            stmt.bindLong(17, medication_id);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from column 8 with no null check, because the NOT NULL constraint keeps
        // NAME filled in every stored row. With offset 0 the key comes from cursor column 8; with
        // offset 5 it comes from column 13.
        return cursor.getString(offset + 8);
    }

    /** @inheritdoc */
    @Override
    public Med readEntity(Cursor cursor, int offset) {
        // Each column is checked for SQL NULL first, so an empty SCORE or id column becomes a null
        // field rather than whatever getInt or getLong would return for NULL.
        Med entity = new Med( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // spl_set_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ndc9
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ndc11
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dosage_form
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shape
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // size
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // color
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // score
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rx_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // updated_at
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imprint
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // image_url
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // strength
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // oakz_id
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // user_id
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // medication_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Med entity, int offset) {
        // Refreshes an existing entity in place, in the same column order and with the same null
        // handling, including the name that serves as its key.
        entity.setSpl_set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNdc9(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNdc11(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDosage_form(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShape(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setColor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setScore(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRx_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdated_at(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImprint(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImage_url(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStrength(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setOakz_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setUser_id(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setMedication_id(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Med entity, long rowId) {
        // SQLite's rowid is ignored here. The key stays the name the entity already had, so the
        // insert leaves the entity unchanged.
        return entity.getName();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Med entity) {
        if(entity != null) {
            // Updates and deletes find the row by this name, so an entity whose name was changed
            // in memory no longer matches its old row.
            return entity.getName();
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
