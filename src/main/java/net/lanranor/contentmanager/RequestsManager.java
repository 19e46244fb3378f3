package net.lanranor.contentmanager;

import android.util.Log;

import com.google.gson.JsonArray;

import net.lanranor.database.InsertionContentManager;
import retrofit.RetrofitError;

/**
 * Single requests to the backend, besides the download of an event's content.
 */
public class RequestsManager {

    private static final int TIMEOUT = 60;

    /**
     * Downloads one person of an event into the database, on the calling thread; a failed request
     * leaves the database as it was.
     */
    public static void getSinglePerson(long personId, String eventSlug) {
        try {
            JsonArray person = new JsonArray();
            person.add(RestManager.createRalfClient(RestManager.getEventUrl(eventSlug), TIMEOUT).getPerson(personId));
            InsertionContentManager.manageRows("person", person, eventSlug);
        } catch (RetrofitError e) {
            Log.w("RequestsManager", "Person " + personId + " of " + eventSlug + " not downloaded", e);
        }
    }
}
