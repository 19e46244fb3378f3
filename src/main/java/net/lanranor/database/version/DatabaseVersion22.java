package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade step to version 22: the database leaves it with the current schema.
 */
public class DatabaseVersion22 {

    public static void update(SQLiteDatabase db) {
        DatabaseUpgrade.toCurrentSchema(db);
    }
}
