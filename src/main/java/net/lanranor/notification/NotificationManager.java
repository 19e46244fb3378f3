/*
 * Keeps OneSignal device tags in step with event subscriptions: a slug tag set to "true", an
 * optional participant id tag named after the slug, and a one-off "migrated" tag.
 */
package net.lanranor.notification;

import com.onesignal.OneSignal;

import net.lanranor.util.ResourceManager;

public class NotificationManager {

    public static void subscribe(String slug) {
        OneSignal.sendTag(slug, "true");
    }

    public static void subscribe(String slug, long participantId) {
        OneSignal.sendTag(slug, "true");

        // A participant id of 0 means there is none, so only the slug tag is sent.
        if (participantId == 0) {
            return;
        }

        OneSignal.sendTag(slug + ":participant_id",
                String.valueOf(participantId));
    }

    public static void unsubscribe(String slug) {
        OneSignal.deleteTag(slug + ":participant_id");

        // The slug tag itself is removed only when event_restricted is on; otherwise just the
        // participant id tag goes.
        if (ResourceManager.getFlag("event_restricted")) {
            OneSignal.deleteTag(slug);
        }
    }

    public static void sendMigrated() {
        OneSignal.sendTag("migrated", "true");
    }
}
