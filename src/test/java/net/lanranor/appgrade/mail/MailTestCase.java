/*
 * Shared fixture for the mail tests. Before each test it fixes the default time zone to UTC and
 * makes paused AsyncTasks run on an inline executor. It also starts a local EventBackend, puts its
 * URL in the appgrade.backend.url property, logs in person 21, and stores two drawer entries and
 * three people. After each test it stops the backend, clears the property and restores the saved
 * zone. Static helpers write mail, read bookmarks and person rows; instance helpers launch
 * MainActivity into mActivity and find views inside whichever fragment fills the content frame,
 * idling the main looper after each step so queued work runs before the asserts.
 */
package net.lanranor.appgrade.mail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import net.lanranor.AppgradeApplication;
import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.stub.EventBackend;
import net.lanranor.util.StringNormalizer;

/**
 * The mail screens' world: the drawer's schedule and mail entries, Carla (21, the user), Diego (22)
 * and Élise (23) as in the backend stand-in's seed, which runs; times in UTC.
 */
public abstract class MailTestCase extends AppgradeTestCase {

    static final long T = 1699956000; // 14/11/2023 10:00 UTC
    /**
     * Captured when the test instance is built, before seed changes the default, so stop can put
     * it back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    EventBackend mBackend;
    ActivityController<MainActivity> mController;
    MainActivity mActivity;

    @Before
    public void seed() throws IOException {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Background tasks then run on an inline executor rather than a thread pool, so an idle of
        // the main looper is enough to see their results.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        mBackend = new EventBackend();
        // start returns the base URL that the app reads from this property; it must be set before
        // any activity or service sends a request.
        System.setProperty("appgrade.backend.url", mBackend.start());
        // The tests treat 21 as the user, the person the screens call "You".
        User.saveSession(21, 0, 0);
        insert("menu", "_id", 1, "event_slug", EVENT, "type", "main_menu", "mode", "ongoing", "link", "session", "info", "Schedule", "sort", 1);
        insert("menu", "_id", 2, "event_slug", EVENT, "type", "main_menu", "mode", "mail", "link", "mail", "info", "Messages", "sort", 2);
        person(21, "Carla Dias");
        person(22, "Diego Ramos");
        person(23, "Élise Martin");
    }

    @After
    public void stop() {
        mBackend.stop();
        System.clearProperty("appgrade.backend.url");
        TimeZone.setDefault(mZone);
    }

    static void person(long id, String name) {
        // search_ascii holds the normalised name, and every seeded person is marked as available
        // for meetings.
        insert("person", "_id", id, "event_slug", EVENT, "type", "participant", "name", name,
                "search_ascii", StringNormalizer.normalize(name), "is_available_for_meeting", 1);
    }

    /**
     * A mail of the given type, name and sender at time t (updated then too), with its people.
     */
    static void mail(long id, long parent, String type, String name, long from, long t, long... people) {
        // The end time is 30 minutes after the start; a meeting_response gets status 2 and every
        // other type gets 0.
        insert("mail", "_id", id, "event_slug", EVENT, "type", type, "name", name, "info", name + " text",
                "createddate", t, "startdate", t, "enddate", t + 1800, "local", "Room 1", "from_person", from,
                "status", type.equals("meeting_response") ? 2 : 0, "parent", parent, "updated_time", t);
        // Adds one relation row per listed id; the sender is linked only if the caller lists it,
        // as the tests do.
        for (long person : people) {
            insert("rel_person_mail", "mail_id", id, "person_id", person, "event_slug", EVENT);
        }
    }

    static void read(long mailId, long t) {
        // A read bookmark stores the time of reading in value and the mail id in link.
        insert("bookmark", "event_slug", EVENT, "active", 1, "type", "read", "value", t, "mode", "mail", "link", mailId);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the backend's answer.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times, 20 ms apart (about 10 seconds), idling the main looper each
        // round so the reply's UI work runs; the check fails once wait reaches 500.
        for (int wait = 0; !condition.call(); wait++) {
            assertTrue("no answer in time", wait < 500);
            Thread.sleep(20);
            idle();
        }
    }

    static void offline() {
        // Clearing the active network info makes the connectivity manager report no network.
        shadowOf((ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String string(int id) {
        return AppgradeApplication.getContext().getString(id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * An inbox row in bold: unread.
     */
    static boolean bold(View row) {
        // Compares by identity with Typeface.DEFAULT_BOLD, so a bold face obtained any other way
        // counts as not bold.
        return ((TextView) row.findViewById(R.id.mail_name)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    static int count(String sql) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    MainActivity launch() {
        // setup takes the activity through create, start and resume; the controller is kept so a
        // test can drive the lifecycle further.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        idle();
        return mActivity;
    }

    /**
     * The inbox, opened as its drawer entry opens it.
     */
    View openInbox() {
        launch();
        NavigationManager.open(mActivity, "mail", "mail");
        idle();
        return inbox();
    }

    View inbox() {
        // The inbox is the first child fragment of the fragment in the content frame.
        return content().getChildFragmentManager().getFragments().get(0).getView();
    }

    Fragment content() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    View view(int id) {
        return content().getView().findViewById(id);
    }

    /**
     * The cards of the thread on screen.
     */
    View card(int position) {
        // findViewByPosition returns null for a position that is not laid out, so only cards on
        // screen can be read.
        return ((RecyclerView) view(R.id.recycler_view)).getLayoutManager().findViewByPosition(position);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }
}
