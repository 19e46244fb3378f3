package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;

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
     * Sends what the backend does not hold yet of the current event: first the unsent leads, each of
     * which then sends its own bookmarks (LeadManager), then the user's other bookmarks; each then
     * gets the backend's id (ralf_id) and counts as synced. Unsent ones stay for a later sync.
     */
    public static void syncData() {
        AppgradeDatabase.getInstance();
        // Read before the leads go out: a lead's answer links and sends its own bookmarks, which
        // must not be sent here a second time.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(
                "SELECT * FROM bookmark WHERE from_person = ? AND sync = 0 AND event_slug = ? AND link != ?",
                new String[]{String.valueOf(getParticipantId()), AppgradeApplication.getCurrentEventSlug(), "0"});
        List<Bookmark> bookmarks = new ArrayList<>();
        while (cursor.moveToNext()) {
            bookmarks.add(new Bookmark(cursor));
        }
        cursor.close();
        Cursor leads = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM lead WHERE sync = 0 AND event_slug = ?",
                new String[]{AppgradeApplication.getCurrentEventSlug()});
        while (leads.moveToNext()) {
            LeadManager.send(Lead.retrieveData(leads.getLong(0)));
        }
        leads.close();
        if (!bookmarks.isEmpty()) {
            BookmarkManager.send(bookmarks);
        }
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
