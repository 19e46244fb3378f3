/*
 * Handles each incoming OneSignal push before it is shown. When the event_restricted flag is on
 * and no user is logged in, the push is neither stored nor displayed. Otherwise the body, title,
 * arrival time and additional data are copied into fields. Then either the content named by the
 * data's mode is refreshed (plus any listed dependencies) or the message itself is saved as a
 * local entry. The notification is then shown with a per-event colour, a mode-based icon and a
 * fallback title. The helpers and the display extender read those shared fields, so the fields
 * must be filled before either runs.
 */
package net.lanranor.notification;

import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.notification.model.NotificationAdditionalData;
import net.lanranor.util.ResourceManager;

public class NotificationReceiver extends NotificationExtenderService {

    /**
     * Filled on each received push and read later by the helpers and the extender; a later push
     * overwrites them.
     */
    private String mNotificationMessage, mNotificationTitle;
    private NotificationAdditionalData mNotificationAdditionalData;
    /**
     * Arrival time in whole seconds, used as both the publish and the pin date of a saved entry.
     */
    private long mNotificationDate;

    /**
     * Runs the blocking check first; only the allowed branch stores anything or calls
     * displayNotification.
     */
    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult notification) {
        // BLOCKING NOTIFICATIONS UNTIL USER IS LOGGED IN IF IT IS RESTRICTED EVENT
        if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()) {
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender() {
                                                            @Override
                                                            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                                                                //Returning null to stop the notification from displaying
                                                                return null;
                                                            }
                                                        };
        } else {
            // RECEIVING NOTIFICATION
            // Read properties from result.
            this.mNotificationMessage = notification.payload.body;
            this.mNotificationTitle = notification.payload.title;
            // Milliseconds divided by 1000 with integer division, so 12345 ms becomes 12 s.
            this.mNotificationDate = Calendar.getInstance().getTimeInMillis() / 1000;
            this.mNotificationAdditionalData = NotificationAdditionalData.get(notification.payload.additionalData);

            Analytics.sendPushEvent("Received", this.mNotificationMessage);

            // IF HAS MODE, CALL SPECIFIC REQUESTS FOR ENTITIES
            if (!TextUtils.isEmpty(this.mNotificationAdditionalData.getMode())) {
                doRequests();
            } else {
                saveNotification();
            }

            // CUSTOMIZE DISPLAYED NOTIFICATION
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    // Colour is looked up per slug, so each event's notifications keep that
                    // event's section colour.
                    builder.setColor(ResourceManager.getColor(R.color.list_section_color, mNotificationAdditionalData.getSlug()));

                    String mode = mNotificationAdditionalData.getMode();

                    // Mail pushes get the mail icon; every other mode, including none, gets the
                    // default icon. The emptiness check keeps equals from running on a null mode.
                    builder.setSmallIcon((!TextUtils.isEmpty(mode) && mode.equals("mail")) ?
                            R.drawable.icon_mail : R.drawable.ic_menu_notification);

                    // The event name for the slug replaces only a missing title, and only when
                    // that name is non-empty; otherwise the builder's title is left as it was.
                    if (TextUtils.isEmpty(mNotificationTitle)) {
                        String eventName = ResourceManager.getString(R.string.event_name, mNotificationAdditionalData.getSlug());
                        if (!TextUtils.isEmpty(eventName)) {
                            builder.setContentTitle(eventName);
                        }
                    }

                    return builder;
                }
            };

            displayNotification(overrideSettings);
        }

        // Returned on both branches, telling OneSignal this service has handled the push.
        return true;
    }

    /**
     * Stores the push as an active "push" entry under its slug, keyed by the id from the
     * additional data, with the body as info; the title is not kept.
     */
    private void saveNotification() {
        RawEntry notification = new RawEntry();
        notification.setId(mNotificationAdditionalData.getId());
        notification.setType("push");
        notification.setInfo(mNotificationMessage);
        notification.setPubDate(mNotificationDate);
        notification.setPinDate(mNotificationDate);
        notification.setActive(1);

        InsertionContentManager.manageEntries(InsertionContentManager.createListItem(notification),
                mNotificationAdditionalData.getSlug());
    }

    /**
     * Called only with a non-empty mode. "mail" fetches mails for the slug; any other mode is
     * passed to ContentManager.updateEntity as an entity name.
     */
    private void doRequests() {
        String moduleMode = mNotificationAdditionalData.getMode();
        String slug = mNotificationAdditionalData.getSlug();

        // CALLS THE REQUEST FOR THE RESPECTIVE MODULE SENT IN MODE
        if (moduleMode.equals("mail")) {
            RequestsManager.getMails(slug);
        } else {
            ContentManager contentManager = new ContentManager(slug);
            contentManager.updateEntity(moduleMode);
        }

        // CALLS THE RESPECTIVE REFERENCED ENTITIES
        HashMap<String, List<Long>> moduleDependency = mNotificationAdditionalData.getDependency();

        // Ids are fetched one request each; only the "person" key is acted on, and ids under any
        // other key are skipped.
        if (moduleDependency.size() > 0) {
            for (String key : moduleDependency.keySet()) {
                List<Long> elementsId = moduleDependency.get(key);

                for (long id : elementsId) {
                    if (key.equals("person")) {
                        RequestsManager.getSinglePerson(id, slug);
                    }
                    // IMPLEMENT NEW KEY CASES HERE
                }
            }
        }
    }
}
