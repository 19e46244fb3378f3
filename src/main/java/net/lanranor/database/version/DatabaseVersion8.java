package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade step to version 8: the database leaves it with the current schema.
 */
public class DatabaseVersion8 {

    public static void update(SQLiteDatabase db) {
        DatabaseUpgrade.toCurrentSchema(db);
    }
}
