/*
 * Drives push handling end to end under Robolectric. receive builds a payload in OneSignal's shape
 * and hands it to NotificationReceiver's onHandleWork; the tests then check the rows stored in
 * AppgradeDatabase, the notifications posted to the shadow NotificationManager, and the screen
 * MainActivity shows once a notification's contentIntent is sent. Tests that need remote data
 * start an EventBackend and point the app at it through the system property
 * "appgrade.backend.url". mActivity holds the last activity built, which is paused before it is
 * replaced and again after each test.
 */
package net.lanranor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.onesignal.NotificationExtenderService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.stub.EventBackend;

public class PushTest extends AppgradeTestCase {

    /**
     * A second event slug, distinct from EVENT, for pushes and tags that belong to another event.
     */
    private static final String WORKSHOP = "summit-workshop";

    private EventBackend mBackend;
    private ActivityController<MainActivity> mActivity;

    @After
    public void stop() {
        if (mBackend != null) {
            mBackend.stop();
            // The property is cleared with the server, so a later test does not reach a stopped
            // backend.
            System.clearProperty("appgrade.backend.url");
        }
        // A paused activity lets go of its broadcast receivers, which would outlive the test.
        if (mActivity != null) {
            mActivity.pause();
        }
    }

    private void startBackend() throws Exception {
        mBackend = new EventBackend();
        // start answers with the events' base address, to which the app adds the slug.
        System.setProperty("appgrade.backend.url", mBackend.start());
    }

    /**
     * Hands a push to the service OneSignal finds by the NotificationExtender action, as OneSignal's
     * job does: the payload as "json_payload", additional data as "a" of "custom".
     */
    private static void receive(String title, String body, Object... data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject additionalData = new JSONObject();
        // data alternates key and value, so its length must be even and every even position a
        // String.
        for (int i = 0; i < data.length; i += 2) {
            additionalData.put((String) data[i], data[i + 1]);
        }
        JSONObject payload = new JSONObject().put("alert", body).put("title", title)
                .put("custom", new JSONObject().put("i", UUID.randomUUID().toString()).put("a", additionalData));
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName());
        // The first service in the app's package that answers the NotificationExtender action;
        // get(0) throws if the manifest declares none.
        ServiceInfo service = app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo;
        intent.setComponent(new ComponentName(service.packageName, service.name)).putExtra("json_payload", payload.toString());
        // onHandleWork is not public, so it is called through reflection on a service Robolectric
        // creates, and it runs on the test's thread.
        Method onHandleWork = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(NotificationReceiver.class, intent).create().get(), intent);
    }

    private static List<Notification> shown() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The notification shown with that title.
     */
    private static Notification shown(String title) {
        for (Notification notification : shown()) {
            // Matches on EXTRA_TITLE and returns the first notification that carries that title.
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("No notification " + title);
    }

    private static long count(String table, String where) {
        // A null where clause counts all rows of the table.
        return DatabaseUtils.queryNumEntries(AppgradeDatabase.getInstance().mSqliteDatabase, table, where);
    }

    @Test
    public void aPlainPushIsStoredAndShownInItsEventsColour() throws Exception {
        // These two meta rows give WORKSHOP its colour and its name; the push has no title, so the
        // name "Workshop day" is expected as the notification's title.
        insert("meta", "event_slug", WORKSHOP, "mode", "app", "link", "0", "name", "list_section_color", "info", "#123456");
        insert("meta", "event_slug", WORKSHOP, "mode", "app", "link", "0", "name", "event_name", "info", "Workshop day");

        receive(null, "Doors open at 9", "element_id", 7, "event_slug", WORKSHOP);

        // A plain push is stored in entry with element_id 7 as its _id, the body as info and the
        // event_slug it carried.
        assertEquals(1, count("entry", "_id = 7 AND type = 'push' AND info = 'Doors open at 9' AND event_slug = '" + WORKSHOP + "'"));
        Notification notification = shown("Workshop day");
        // "#123456" has no alpha, so it becomes fully opaque: 0xFF123456.
        assertEquals(0xFF123456, notification.color);
        assertEquals(R.drawable.ic_menu_notification, notification.getSmallIcon().getResId());
    }

    @Test
    public void aModulePushDownloadsTheModuleAndThePeopleItNames() throws Exception {
        startBackend();
        // The dependency names persons 12 and 21, which the app must also fetch from the backend.
        JSONObject dependency = new JSONObject().put("person", new JSONArray().put(12).put(21));

        receive("New session", "Room B", "entity_name", "ongoing", "element_id", "session", "dependency", dependency);

        // Four is what the backend's seed data hold for this module, so this count changes if
        // seed.json does.
        assertEquals(4, count("ongoing", "event_slug = '" + EVENT + "'"));
        assertEquals(2, count("person", "_id IN (12, 21) AND event_slug = '" + EVENT + "'"));
        // Only the two named persons are fetched, not the event's whole person table, and a module
        // push is not stored as an entry.
        assertEquals(2, count("person", null));
        assertEquals(0, count("entry", null));
        assertEquals(R.drawable.ic_menu_notification, shown("New session").getSmallIcon().getResId());

        // Mail pushes need a logged-in participant, since the backend answers mail only for a
        // participant.
        User.saveSession(21, 0, 0);
        receive("Diego Ramos", "Yes, at ten.", "entity_name", "mail", "element_id", "52");

        // A push for mail 52 brings in all four mails 51 to 54 that the backend returns, not only
        // mail 52.
        assertEquals(4, count("mail", "_id IN (51, 52, 53, 54)"));
        assertEquals(0, count("entry", null));
        assertEquals(R.drawable.icon_mail, shown("Diego Ramos").getSmallIcon().getResId());
    }

    @Test
    public void aRestrictedEventsPushIsDroppedWhileLoggedOut() throws Exception {
        insert("meta", "event_slug", EVENT, "mode", "app", "link", "0", "name", "event_restricted", "info", "true");

        // While no session is saved, the restricted event's push is neither shown nor stored.
        receive("Members only", "Dinner at 8", "element_id", 3);
        assertEquals(0, shown().size());
        assertEquals(0, count("entry", null));

        // After login, the same push is both shown and stored as entry 3.
        User.saveSession(42, 0, 0);
        receive("Members only", "Dinner at 8", "element_id", 3);
        assertEquals(1, shown().size());
        assertEquals(1, count("entry", "_id = 3"));
    }

    @Test
    public void openingAPushStartsTheAppOnItsTarget() throws Exception {
        startBackend();
        // A main_menu row whose mode is ongoing; the test expects its list as the screen under the
        // pushed one.
        insert("menu", "_id", 1, "event_slug", EVENT, "type", "main_menu", "mode", "ongoing", "link", "session", "info", "Schedule", "sort", 1);
        User.saveSession(21, 0, 0);

        // A module's push: its screen above home.
        receive("Speakers", "Meet them", "entity_name", "person", "element_id", "speaker");
        MainActivity activity = open(shown("Speakers"));
        assertTrue(content(activity) instanceof PersonListFragment);
        activity.onBackPressed();
        // The looper is idled so the back navigation is carried out before the content is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof OnGoingListFragment);

        // A mail's push: its thread above the mail list.
        receive("Diego Ramos", "Yes, at ten.", "entity_name", "mail", "element_id", "52");
        activity = open(shown("Diego Ramos"));
        // Mail 52 is opened as the thread whose parent_id is 51.
        assertEquals(51, ((MailThreadFragment) content(activity)).getArguments().getLong("parent_id"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof MailFragment);
    }

    /**
     * Taps the notification: OneSignal's receiver calls the app's opened handler, whose launch of
     * MainActivity (as a new task) is then carried out.
     */
    private MainActivity open(Notification notification) throws Exception {
        // Sending the PendingIntent only queues work; idling the main looper lets OneSignal's
        // receiver and the opened handler run.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The launch comes from outside any activity, so it must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        if (mActivity != null) {
            mActivity.pause();
        }
        // setup takes the new activity through create, start and resume with the launch intent, so
        // it opens on the push's target.
        mActivity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.get();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void launchAndEventChangesSubscribeAndLogoutUnsubscribes() throws Exception {
        // OneSignal keeps its state for the process, beyond one test.
        com.onesignal.OneSignal.deleteTags(Arrays.asList(EVENT, WORKSHOP, EVENT + ":participant_id"));
        insert("person", "_id", 21, "event_slug", EVENT, "type", "participant", "name", "Carla Dias");
        insert("meta", "event_slug", EVENT, "mode", "app", "link", "0", "name", "event_restricted", "info", "true");
        User.saveSession(21, 0, 0);

        mActivity = Robolectric.buildActivity(MainActivity.class).setup();
        // Launching while logged in tags the device with the event and the participant's id.
        assertEquals("true", tags().getString(EVENT));
        assertEquals("21", tags().getString(EVENT + ":participant_id"));

        // Logout on the profile: a restricted event's tag goes too.
        mActivity.get().findViewById(R.id.drawer_header_person_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        content(mActivity.get()).getView().findViewById(R.id.profile_logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After logout neither tag may remain, because the event is restricted.
        assertFalse(tags().has(EVENT + ":participant_id") || tags().has(EVENT));

        // Switching events subscribes the device to the new event's tag.
        mActivity.get().prepareToChangeEvent(WORKSHOP);
        assertEquals("true", tags().getString(WORKSHOP));
    }

    /**
     * The tags OneSignal keeps for the device until it can send them.
     */
    private static JSONObject tags() throws Exception {
        // OneSignalStateSynchronizer.getTags is not public API, so it is reached through
        // reflection; the object it returns keeps the tag JSON in its field "result".
        Method getTags = Class.forName("com.onesignal.OneSignalStateSynchronizer").getDeclaredMethod("getTags", boolean.class);
        getTags.setAccessible(true);
        Object result = getTags.invoke(null, false);
        Field tags = result.getClass().getDeclaredField("result");
        tags.setAccessible(true);
        return (JSONObject) tags.get(result);
    }
}
