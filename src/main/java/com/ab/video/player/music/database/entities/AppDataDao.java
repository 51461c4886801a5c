/*
 * Maps AppData to the APP_DATA table for greenDAO. createTable and dropTable manage the schema.
 * The bindValues methods copy the nine fields into statement parameters 1 to 9, and readKey and
 * readEntity read columns offset to offset+8 back into objects. updateKeyAfterInsert stores the
 * generated id on the entity. Column order must agree across Properties, the CREATE TABLE
 * statement, the bindings and the cursor reads, so changing one place means changing all of them.
 */
package com.ab.video.player.music.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;


/**
 * DAO for table "APP_DATA".
*/
public class AppDataDao extends AbstractDao<AppData, Long> {

    public static final String TABLENAME = "APP_DATA";

    /**
     * Properties of entity AppData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property ordinal is the cursor column position relative to offset, and is one less
         * than the binding position. For example, value_St has ordinal 2, is bound at 3 and is
         * stored in column VALUE__ST.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value_St = new Property(2, String.class, "value_St", false, "VALUE__ST");
        public final static Property Value_B = new Property(3, Boolean.class, "value_B", false, "VALUE__B");
        public final static Property Value_S = new Property(4, Short.class, "value_S", false, "VALUE__S");
        public final static Property Value_I = new Property(5, Integer.class, "value_I", false, "VALUE__I");
        public final static Property Value_L = new Property(6, Long.class, "value_L", false, "VALUE__L");
        public final static Property Value_D = new Property(7, Double.class, "value_D", false, "VALUE__D");
        public final static Property Value_F = new Property(8, Float.class, "value_F", false, "VALUE__F");
    }


    public AppDataDao(DaoConfig config) {
        super(config);
    }
    
    public AppDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table or index does nothing; with false, the
        // statement fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY AUTOINCREMENT, so a NULL id on insert gets a new id that is
        // never reused. The unique index on KEY rejects duplicate keys, although SQLite still
        // allows several rows whose KEY is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE__ST\" TEXT," + // 2: value_St
                "\"VALUE__B\" INTEGER," + // 3: value_B
                "\"VALUE__S\" INTEGER," + // 4: value_S
                "\"VALUE__I\" INTEGER," + // 5: value_I
                "\"VALUE__L\" INTEGER," + // 6: value_L
                "\"VALUE__D\" REAL," + // 7: value_D
                "\"VALUE__F\" REAL);"); // 8: value_F
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_APP_DATA_KEY ON \"APP_DATA\"" +
                " (\"KEY\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AppData entity) {
        // Null fields are skipped below, so clearing first makes them NULL instead of a value left
        // bound from an earlier entity on the same statement.
        stmt.clearBindings();
 
        // A null Id leaves parameter 1 NULL, which makes SQLite assign the next id on insert.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value_St = entity.getValue_St();
        if (value_St != null) {
            stmt.bindString(3, value_St);
        }
 
        Boolean value_B = entity.getValue_B();
        if (value_B != null) {
            // Stores true as 1 and false as 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(4, value_B ? 1L: 0L);
        }
 
        Short value_S = entity.getValue_S();
        if (value_S != null) {
            // Short and Integer values widen to long without loss.
            stmt.bindLong(5, value_S);
        }
 
        Integer value_I = entity.getValue_I();
        if (value_I != null) {
            stmt.bindLong(6, value_I);
        }
 
        Long value_L = entity.getValue_L();
        if (value_L != null) {
            stmt.bindLong(7, value_L);
        }
 
        Double value_D = entity.getValue_D();
        if (value_D != null) {
            stmt.bindDouble(8, value_D);
        }
 
        Float value_F = entity.getValue_F();
        if (value_F != null) {
            // A Float widens exactly to double here and is narrowed back by getFloat when read.
            stmt.bindDouble(9, value_F);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AppData entity) {
        // This mirrors the DatabaseStatement version above, and the two must bind the same
        // positions in the same way.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value_St = entity.getValue_St();
        if (value_St != null) {
            stmt.bindString(3, value_St);
        }
 
        Boolean value_B = entity.getValue_B();
        if (value_B != null) {
            stmt.bindLong(4, value_B ? 1L: 0L);
        }
 
        Short value_S = entity.getValue_S();
        if (value_S != null) {
            stmt.bindLong(5, value_S);
        }
 
        Integer value_I = entity.getValue_I();
        if (value_I != null) {
            stmt.bindLong(6, value_I);
        }
 
        Long value_L = entity.getValue_L();
        if (value_L != null) {
            stmt.bindLong(7, value_L);
        }
 
        Double value_D = entity.getValue_D();
        if (value_D != null) {
            stmt.bindDouble(8, value_D);
        }
 
        Float value_F = entity.getValue_F();
        if (value_F != null) {
            stmt.bindDouble(9, value_F);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppData readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field. For example, a row with VALUE__B = 1 and every
        // other value column NULL yields value_B true and the other value slots null.
        AppData entity = new AppData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value_St
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // value_B
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4), // value_S
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // value_I
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // value_L
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // value_D
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8) // value_F
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppData entity, int offset) {
        // All nine fields are overwritten, including with null, so no stale value from the
        // entity's previous state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue_St(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue_B(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setValue_S(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4));
        entity.setValue_I(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setValue_L(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setValue_D(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setValue_F(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AppData entity, long rowId) {
        // With an INTEGER PRIMARY KEY column, the insert's rowId equals "_id", so later updates
        // and deletes by key reach the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppData entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AppData entity) {
        // Unlike getKey, this dereferences the entity directly, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows by their key.
        return true;
    }

}
