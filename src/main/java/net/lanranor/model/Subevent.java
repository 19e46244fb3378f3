package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * An event inside another: its row in table subevent belongs to the parent event.
 */
public class Subevent {

    private String mName = "";

    /**
     * Never null: the app's own event, which is no one's sub-event, has an empty name.
     */
    public static Subevent retrieveData(String slug) {
        Subevent subevent = new Subevent();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveSubeventBySlug(slug);
        if (cursor.moveToFirst()) {
            subevent.mName = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return subevent;
    }

    /**
     * The event that holds this one; the app's own event when none is stored.
     */
    public static String retrieveParentSlug(String slug) {
        String parent = AppgradeApplication.getAppEventSlug();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveSubeventBySlug(slug);
        if (cursor.moveToFirst()) {
            parent = cursor.getString(cursor.getColumnIndex("event_slug"));
        }
        cursor.close();
        return parent;
    }

    public String getName() {
        return mName;
    }
}
