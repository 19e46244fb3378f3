package net.lanranor.contentmanager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The user's mails: their download and the sending of new ones; and single people.
 */
public class RequestsManager {

    private static final int TIMEOUT = 60;

    /**
     * Downloads, on the calling thread, the participant's mails of the event changed since their
     * last download, with the people in them; then broadcasts "update_mail_broadcast". A failed
     * download changes nothing and broadcasts nothing.
     */
    public static void getMails(String eventSlug) {
        try {
            JsonObject answer = client(eventSlug).getMails(User.getParticipantId(eventSlug),
                    AppgradeDatabase.getInstance().retrieveLastUpdateForType("mail", eventSlug));
            store(answer, eventSlug);
            // The mails last, with the time of this download.
            InsertionContentManager.manageContent("mail", answer.getAsJsonArray("mail"), answer.get("time").getAsLong(), eventSlug);
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update_mail_broadcast"));
        } catch (RetrofitError e) {
            Log.w("RequestsManager", "Download of the mails of " + eventSlug + " failed", e);
        }
    }

    /**
     * Sends the mail off the UI thread and stores it once the backend has it. Either way answers
     * with the local broadcast "send_mail_broadcast": "mail_id" (0 when not sent) and
     * "error_message" (the backend's message, empty when it gave none).
     */
    public static void sendMessage(CreateMail mail) {
        final String eventSlug = AppgradeApplication.getCurrentEventSlug();
        RequestParams params = new RequestParams(client(eventSlug), false);
        params.request.sendMail(mail, params.source, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject answer, Response response) {
                store(answer, eventSlug);
                InsertionContentManager.manageRows("mail", answer.getAsJsonArray("mail"), eventSlug);
                sendResult(answer.getAsJsonArray("mail").get(0).getAsJsonObject().get("_id").getAsLong(), "");
            }

            @Override
            public void failure(RetrofitError error) {
                JsonObject body = error.getResponse() == null ? null : (JsonObject) error.getBodyAs(JsonObject.class);
                sendResult(0, body == null || !body.has("message") ? "" : body.get("message").getAsString());
            }
        });
    }

    /**
     * Downloads one person of an event into the database, on the calling thread; a failed request
     * leaves the database as it was.
     */
    public static void getSinglePerson(long personId, String eventSlug) {
        try {
            JsonArray person = new JsonArray();
            person.add(client(eventSlug).getPerson(personId));
            InsertionContentManager.manageRows("person", person, eventSlug);
        } catch (RetrofitError e) {
            Log.w("RequestsManager", "Person " + personId + " of " + eventSlug + " not downloaded", e);
        }
    }

    private static RalfRequest client(String eventSlug) {
        return RestManager.createRalfClient(RestManager.getEventUrl(eventSlug), TIMEOUT);
    }

    /**
     * Stores the people of an answer and who takes part in which mail.
     */
    private static void store(JsonObject answer, String eventSlug) {
        InsertionContentManager.manageRows("person", answer.getAsJsonArray("person"), eventSlug);
        InsertionContentManager.manageRows("rel_person_mail", answer.getAsJsonArray("rel_person_mail"), eventSlug);
    }

    private static void sendResult(long mailId, String errorMessage) {
        Intent intent = new Intent("send_mail_broadcast");
        intent.putExtra("mail_id", mailId);
        intent.putExtra("error_message", errorMessage);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
