/*
 * For each DAO, getColumns reads the live columns and compares them as a set with the DAO's
 * columns. Inside one transaction per DAO, the rows go into a temporary copy. The DAO's static
 * dropTable and createTable then run by reflection, the shared columns are copied back, and the
 * copy is dropped. quote escapes each identifier placed into the SQL.
 */
package com.ab.video.player.music.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Brings each DAO's table to the DAO's columns and keeps its rows. A table that already has
 * exactly those columns is left alone, so this costs one PRAGMA per table on every open.
 */
public class MigrationHelper {

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses)
            throws ReflectiveOperationException {
        Database database = new StandardDatabase(db);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(database, daoClass);
            String table = config.tablename;
            List<String> oldColumns = getColumns(db, table);
            // The set comparison ignores column order, so a table whose columns only differ in
            // order is skipped.
            if (new HashSet<>(oldColumns).equals(new HashSet<>(Arrays.asList(config.allColumns)))) {
                continue;
            }

            String temp = table + "_TEMP";
            db.beginTransaction();
            try {
                if (!oldColumns.isEmpty()) {
                    db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
                    db.execSQL("CREATE TEMPORARY TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
                }

                // getMethod finds only public methods. A DAO without static dropTable and
                // createTable taking (Database, boolean) throws NoSuchMethodException, and this
                // DAO's transaction rolls back.
                daoClass.getMethod("dropTable", Database.class, boolean.class).invoke(null, database, true);
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, database, false);

                if (!oldColumns.isEmpty()) {
                    List<String> common = new ArrayList<>();
                    // Keeps the DAO's columns that the old table also had, in DAO order. For
                    // example, old _id, NAME and new _id, NAME, SIZE give "_id","NAME".
                    for (String column : config.allColumns) {
                        if (oldColumns.contains(column)) {
                            common.add(quote(column));
                        }
                    }
                    if (!common.isEmpty()) {
                        String columns = TextUtils.join(",", common);
                        db.execSQL("INSERT INTO " + quote(table) + " (" + columns + ") SELECT " + columns
                                + " FROM " + quote(temp));
                    }
                    db.execSQL("DROP TABLE " + quote(temp));
                }
                db.setTransactionSuccessful();
            } finally {
                // If anything threw before setTransactionSuccessful, this rolls back the current
                // DAO's work. DAOs handled earlier stay committed.
                db.endTransaction();
            }
        }
    }

    private static List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int name = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(name));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String quote(String identifier) {
        // Example: a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
