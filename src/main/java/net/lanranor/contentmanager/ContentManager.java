package net.lanranor.contentmanager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.Arrays;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.model.User;
import retrofit.RetrofitError;

/**
 * Downloads an event's content from its backend into the database: of each table only the rows
 * changed since the table's last download. Runs on the calling thread.
 */
public class ContentManager {

    /**
     * The content tables the screens show or read; a push names one of them as its mode.
     */
    private static final String[] TABLES = {"menu", "meta", "subevent", "ongoing", "person", "product",
            "category", "categoryRelation", "attachment", "advertisement", "bookmark", "lead"};

    private static final int TIMEOUT = 60;

    private final String mEventSlug;

    public ContentManager(String eventSlug) {
        mEventSlug = eventSlug;
    }

    /**
     * Downloads every content table of the event.
     */
    public void updateAll() {
        update(TABLES);
        // What the logged-in user made on the device and the backend does not hold yet goes out too.
        if (User.isLoggedIn()) {
            User.syncData();
        }
    }

    /**
     * Downloads the table of one module (a push's mode); a mode without a table downloads nothing.
     */
    public void updateEntity(String mode) {
        update(Arrays.asList(TABLES).contains(mode) ? new String[]{mode} : new String[0]);
    }

    /**
     * Downloads the tables in turn and stops at the first failure, which leaves the tables not yet
     * downloaded as they were. The broadcasts are sent either way.
     */
    private void update(String[] tables) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        try {
            RalfRequest request = RestManager.createRalfClient(RestManager.getEventUrl(mEventSlug), TIMEOUT);
            for (String table : tables) {
                // Of the bookmarks, only the user's own and those for everyone.
                JsonObject content = request.getContent(table, database.retrieveLastUpdateForType(table, mEventSlug),
                        "bookmark".equals(table) ? User.getParticipantId(mEventSlug) : null);
                InsertionContentManager.manageContent(table, content.getAsJsonArray("rows"),
                        content.get("time").getAsLong(), mEventSlug);
            }
        } catch (RetrofitError e) {
            Log.w("ContentManager", "Download of " + mEventSlug + " stopped", e);
        }
        sendBroadcast("config_broadcast");
        if (database.hasMenuByEventSlug(mEventSlug)) {
            sendBroadcast(MainActivity.MENU_BROADCAST);
        }
        sendBroadcast("UPDATE_DONE");
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(MainActivity.EVENT_SLUG, mEventSlug);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
