package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade step to version 13: the database leaves it with the current schema.
 */
public class DatabaseVersion13 {

    public static void update(SQLiteDatabase db, int oldVersion) {
        DatabaseUpgrade.toCurrentSchema(db);
    }
}
