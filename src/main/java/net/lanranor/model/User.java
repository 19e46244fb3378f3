package net.lanranor.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The logged-in participant of each event, kept in the preferences so that it survives a
 * restart. Ids are 0 when nobody is logged in. An instance is a user as the login forms send it
 * (credentials, and the person to register or to edit) and as the backend answers it.
 */
public class User {

    private static final String PREFERENCES = "user";

    /**
     * The participant id; empty for a user to create.
     */
    @SerializedName("_id")
    private String mId;
    @SerializedName("mail")
    private String mMail;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("person")
    private PersonBody mPerson;
    @SerializedName("team")
    private long mTeam;
    @SerializedName("premium")
    private int mPremium;

    /**
     * A user to log in (person null) or to register with that person.
     */
    public User(String mail, String password, PersonBody person) {
        mMail = mail;
        mPassword = password;
        mPerson = person;
    }

    /**
     * The logged-in user of the current event, with its stored person, to edit.
     */
    public static User current() {
        User user = new User(null, null, null);
        user.mId = String.valueOf(getParticipantId());
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonById(getParticipantId());
        if (cursor.moveToFirst()) {
            user.mPerson = new PersonBody(cursor);
        }
        cursor.close();
        return user;
    }

    public String getId() {
        return mId;
    }

    public PersonBody getPerson() {
        return mPerson;
    }

    /**
     * Stores the backend's answer to a login as the session of the current event, and its person
     * in that event.
     */
    public void store(String eventSlug) {
        saveSession(Long.parseLong(mId), mTeam, mPremium);
        mPerson.save(eventSlug);
    }

    public static long getParticipantId() {
        return getParticipantId(AppgradeApplication.getCurrentEventSlug());
    }

    public static long getParticipantId(String eventSlug) {
        return preferences().getLong(eventSlug + ":participant_id", 0);
    }

    public static long getTeamId() {
        return preferences().getLong(AppgradeApplication.getCurrentEventSlug() + ":team", 0);
    }

    /**
     * Bit mask of the premium levels the user may see.
     */
    public static int getPremium() {
        return preferences().getInt(AppgradeApplication.getCurrentEventSlug() + ":premium", 0);
    }

    public static boolean isLoggedIn() {
        return getParticipantId() != 0;
    }

    /**
     * Stores the session of the current event.
     */
    public static void saveSession(long participantId, long teamId, int premium) {
        String slug = AppgradeApplication.getCurrentEventSlug();
        preferences().edit()
                .putLong(slug + ":participant_id", participantId)
                .putLong(slug + ":team", teamId)
                .putInt(slug + ":premium", premium)
                .apply();
    }

    /**
     * Sends the user's bookmarks of the current event that the backend does not hold yet; each then
     * gets the backend's id (ralf_id) and counts as synced. Unsent ones stay for a later sync.
     */
    public static void syncData() {
        String slug = AppgradeApplication.getCurrentEventSlug();
        AppgradeDatabase.getInstance();
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(
                "SELECT _id, mode, link, type, info, value, active, pub_date, last_update, from_person FROM bookmark"
                        + " WHERE from_person = ? AND sync = 0 AND event_slug = ?",
                new String[]{String.valueOf(getParticipantId()), slug});
        final List<Long> ids = new ArrayList<>();
        JsonArray bookmarks = new JsonArray();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
            JsonObject bookmark = new JsonObject();
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                bookmark.addProperty(cursor.getColumnName(i), cursor.getString(i));
            }
            bookmarks.add(bookmark);
        }
        cursor.close();
        if (ids.isEmpty()) {
            return;
        }

        RequestParams params = new RequestParams(RestManager.createRalfClient(RestManager.getEventUrl(slug), 60), true);
        params.request.sendBookmarks(bookmarks, params.source, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray stored, Response response) {
                for (int i = 0; i < ids.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("ralf_id", stored.get(i).getAsJsonObject().get("_id").getAsLong());
                    values.put("sync", 1);
                    AppgradeDatabase.mSqliteDatabase.update("bookmark", values, "_id = ?", new String[]{String.valueOf(ids.get(i))});
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // They stay unsynced (sync = 0) for the next sync.
            }
        });
    }

    /**
     * Ends the session of the current event.
     */
    public static void logout() {
        saveSession(0, 0, 0);
    }

    private static SharedPreferences preferences() {
        return AppgradeApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
