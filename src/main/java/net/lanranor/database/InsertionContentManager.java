package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.database.model.ralf.RawEntry;

/**
 * Stores rows downloaded from the backend (JSON objects keyed by column name) into the tables of
 * an event: each updates the event's row with the same key, by default its _id, or is added.
 */
public class InsertionContentManager {

    /**
     * Keys of the tables whose _id is not the backend's: a downloaded bookmark or lead is matched by
     * its ralf_id (the device makes their rows too, with local ids), a category relation, an
     * attachment and a mail's participant by what they link.
     */
    private static final Map<String, String[]> KEYS = new HashMap<>();

    private static final String[] RALF_ID = {"ralf_id"};

    static {
        KEYS.put("meta", new String[]{"mode", "link", "name"});
        KEYS.put("bookmark", RALF_ID);
        KEYS.put("lead", RALF_ID);
        KEYS.put("categoryRelation", new String[]{"category_id", "mode", "link"});
        KEYS.put("attachment", new String[]{"mode", "link", "type"});
        KEYS.put("rel_person_mail", new String[]{"mail_id", "person_id"});
    }

    private static final String[] ID = {"_id"};

    public static List<RawEntry> createListItem(RawEntry entry) {
        return Arrays.asList(entry);
    }

    /**
     * Stores entries of an event (table entry).
     */
    public static void manageEntries(List<RawEntry> entries, String eventSlug) {
        manageRows("entry", new Gson().toJsonTree(entries).getAsJsonArray(), eventSlug);
    }

    /**
     * Stores a table's downloaded rows and the backend's time of that download, in one transaction.
     */
    public static void manageContent(String table, JsonArray rows, long time, String eventSlug) {
        SQLiteDatabase database = database();
        database.beginTransaction();
        try {
            manageRows(table, rows, eventSlug);
            ContentValues update = new ContentValues();
            update.put("event_slug", eventSlug);
            update.put("type", table);
            update.put("lastUpdate", time);
            database.insertWithOnConflict("updateTable", null, update, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates the event's row with each row's key, or adds it; a row whose "active" is 0 is only
     * removed, unless the table keeps that flag. Fields that are no column of the table are left out.
     */
    public static void manageRows(String table, JsonArray rows, String eventSlug) {
        SQLiteDatabase database = database();
        Cursor cursor = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        List<String> columns = Arrays.asList(cursor.getColumnNames());
        cursor.close();
        String[] key = KEYS.containsKey(table) ? KEYS.get(table) : ID;
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if (key == RALF_ID) {
                row.add("ralf_id", row.remove("_id"));
                row.addProperty("sync", 1);
            }
            ContentValues values = new ContentValues();
            for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                if (columns.contains(field.getKey())) {
                    values.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
                }
            }
            values.put("event_slug", eventSlug);

            String where = "event_slug = ?";
            String[] args = new String[key.length + 1];
            args[0] = eventSlug;
            for (int i = 0; i < key.length; i++) {
                where += " AND " + key[i] + " = ?";
                args[i + 1] = values.getAsString(key[i]);
            }
            if (row.has("active") && row.get("active").getAsInt() == 0 && !columns.contains("active")) {
                database.delete(table, where, args);
            } else if (database.update(table, values, where, args) == 0) {
                database.insertOrThrow(table, null, values);
            }
        }
    }

    private static SQLiteDatabase database() {
        AppgradeDatabase.getInstance();
        return AppgradeDatabase.mSqliteDatabase;
    }
}
