package net.lanranor.framework.app.analytics;

import android.util.Log;

/**
 * The app's analytics events. No analytics service can be reached from here: each event is
 * written to the Android log under the tag "Analytics".
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void sendScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public static void sendPushEvent(String action, String message) {
        Log.i(TAG, "push: " + action + " | " + message);
    }

    public static void sendClickEvent(String category, String action, String label) {
        Log.i(TAG, "click: " + category + " | " + action + " | " + label);
    }

    public static void sendEvent(String category, String action, String label, String value) {
        Log.i(TAG, "event: " + category + " | " + action + " | " + label + " | " + value);
    }
}
