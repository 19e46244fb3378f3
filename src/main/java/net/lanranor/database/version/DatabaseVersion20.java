package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade step to version 20: the database leaves it with the current schema.
 */
public class DatabaseVersion20 {

    public static void update(SQLiteDatabase db) {
        DatabaseUpgrade.toCurrentSchema(db);
    }
}
