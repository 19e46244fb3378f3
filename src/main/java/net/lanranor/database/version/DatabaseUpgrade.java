package net.lanranor.database.version;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.database.AppgradeDatabase;

/**
 * Brings a database of an older version to the current schema, the one
 * AppgradeDatabase.DatabaseHelper.createAllTables writes: a missing table is created, a table
 * whose definition changed is rebuilt keeping the rows of its columns that remain, a table no
 * longer in the schema is dropped. The backend's content is downloaded again afterwards.
 */
class DatabaseUpgrade {

    static void toCurrentSchema(SQLiteDatabase db) {
        SQLiteDatabase schema = SQLiteDatabase.create(null);
        AppgradeDatabase.DatabaseHelper.createAllTables(schema);
        Map<String, String> wanted = tables(schema);
        Map<String, String> present = tables(db);

        for (String table : present.keySet()) {
            if (!wanted.containsKey(table)) {
                db.execSQL("DROP TABLE " + table);
            }
        }
        for (Map.Entry<String, String> table : wanted.entrySet()) {
            String name = table.getKey();
            if (!present.containsKey(name)) {
                db.execSQL(table.getValue());
            } else if (!table.getValue().equals(present.get(name))) {
                List<String> kept = columns(schema, name);
                kept.retainAll(columns(db, name));
                db.execSQL("ALTER TABLE " + name + " RENAME TO " + name + "_old");
                db.execSQL(table.getValue());
                if (!kept.isEmpty()) {
                    String list = TextUtils.join(",", kept);
                    db.execSQL("INSERT OR IGNORE INTO " + name + " (" + list + ") SELECT " + list + " FROM " + name + "_old");
                }
                db.execSQL("DROP TABLE " + name + "_old");
            }
        }
        schema.close();

        // Every content table is asked for again from the start.
        db.delete("updateTable", null, null);
    }

    private static Map<String, String> tables(SQLiteDatabase db) {
        Map<String, String> tables = new HashMap<>();
        Cursor cursor = db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (cursor.moveToNext()) {
            tables.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return tables;
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columns;
    }
}
