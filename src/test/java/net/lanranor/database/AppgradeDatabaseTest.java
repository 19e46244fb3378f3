/*
 * Checks two things about AppgradeDatabase: its list queries return only the current event's rows,
 * and a database file left at an older version is upgraded on open to exactly the schema a fresh
 * install builds, keeping the rows it held. The helper names drains a cursor into its "name"
 * values. The helper query lists the user tables of a database in name order, either by name or by
 * their CREATE statement, so two databases can be compared as plain lists.
 */
package net.lanranor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeTestCase;

public class AppgradeDatabaseTest extends AppgradeTestCase {

    @Test
    public void listQueryReturnsOnlyTheCurrentEventsRows() {
        // Person _id 1 is stored twice, once per event, so the query must filter on event_slug and
        // not only on _id.
        insert("person", "_id", 1, "event_slug", EVENT, "type", "speaker", "name", "Ana");
        insert("person", "_id", 1, "event_slug", "other", "type", "speaker", "name", "Bo");
        insert("person", "_id", 2, "event_slug", EVENT, "type", "speaker", "name", "Cy");

        // The expected result is Ana and Cy in insertion order; Bo shares _id 1 but belongs to
        // "other" and must not appear.
        assertEquals(List.of("Ana", "Cy"), names(AppgradeDatabase.getInstance().retrieveAllPersonsByType("speaker", "", false, false, "", null, "")));

        // Also the appointments, and the super categories (parent 0 or none, with children).
        insert("mail", "_id", 1, "event_slug", EVENT, "type", "appointment", "name", "Lunch");
        insert("mail", "_id", 2, "event_slug", "other", "type", "appointment", "name", "Dinner");
        // Topics has parent 0 and a child (AI, parent 1), so only it counts as a super category;
        // AI has a parent and Other belongs to another event.
        insert("category", "_id", 1, "event_slug", EVENT, "name", "Topics", "parent", 0);
        insert("category", "_id", 2, "event_slug", EVENT, "name", "AI", "parent", 1);
        insert("category", "_id", 3, "event_slug", "other", "name", "Other");
        assertEquals(List.of("Lunch"), names(AppgradeDatabase.getInstance().retrieveMeetingsAndAppointments()));
        assertEquals(List.of("Topics"), names(AppgradeDatabase.getInstance().retrieveSuperCategoryByEntity()));
    }

    /**
     * Reads the "name" column of each row in cursor order and then closes the cursor, so the
     * cursor passed in cannot be used afterwards.
     */
    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void olderDatabaseIsUpgradedKeepingTheUsersRows() {
        // The application has opened the current database; it is put back to an older version.
        SQLiteDatabase old = AppgradeDatabase.mSqliteDatabase;
        // Every user table is dropped first, so the older schema built next is the whole database
        // the upgrade starts from.
        for (String table : schemaTables(old)) {
            old.execSQL("DROP TABLE " + table);
        }
        // This lead table has no email column; the upgrade must add it and leave the kept row's
        // email null, as checked below.
        old.execSQL("CREATE TABLE lead (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_slug TEXT, name TEXT, team INTEGER)");
        old.execSQL("INSERT INTO lead (event_slug, name, team) VALUES ('summit', 'Kept Lead', 3)");
        old.execSQL("CREATE TABLE updateTable (event_slug TEXT, type TEXT NOT NULL, lastUpdate INTEGER NOT NULL)");
        // This stored last-update time must be gone after the upgrade, so that the person table's
        // last update reads 0.
        old.execSQL("INSERT INTO updateTable VALUES ('summit', 'person', 1700000000)");
        // A table the current schema does not have; the schema comparison fails if the upgrade
        // leaves it in place.
        old.execSQL("CREATE TABLE obsolete (_id INTEGER)");
        // The file is marked as version 12 and closed, and the singletons are released, so the
        // next getInstance opens the file anew at that version.
        old.setVersion(12);
        old.close();
        releaseSingletons();

        AppgradeDatabase.getInstance();
        SQLiteDatabase upgraded = AppgradeDatabase.mSqliteDatabase;
        // An in-memory database built by createAllTables gives the reference schema that the
        // upgraded one must equal.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        AppgradeDatabase.DatabaseHelper.createAllTables(fresh);

        // The comparison uses the CREATE statements' text, so column order, types and constraints
        // must match, not only the table names.
        assertEquals(schema(fresh), schema(upgraded));
        Cursor lead = upgraded.rawQuery("SELECT name, team, email FROM lead", null);
        assertTrue(lead.moveToFirst());
        assertEquals("Kept Lead", lead.getString(0));
        assertEquals(3, lead.getInt(1));
        assertTrue(lead.isNull(2));
        assertFalse(upgraded.rawQuery("SELECT * FROM updateTable", null).moveToFirst());
        assertEquals(0, AppgradeDatabase.getInstance().retrieveLastUpdateForType("person", EVENT));
    }

    private static List<String> schemaTables(SQLiteDatabase db) {
        return query(db, "name");
    }

    private static List<String> schema(SQLiteDatabase db) {
        return query(db, "sql");
    }

    /**
     * android_metadata and sqlite_sequence are left out because SQLite and Android manage them and
     * they are not part of the app's schema.
     */
    private static List<String> query(SQLiteDatabase db, String column) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        return tables;
    }
}
