package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;

import net.lanranor.AppgradeApplication;

/**
 * The logged-in participant of each event, kept in the preferences so that it survives a
 * restart. Ids are 0 when nobody is logged in.
 */
public class User {

    private static final String PREFERENCES = "user";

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

    private static SharedPreferences preferences() {
        return AppgradeApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
