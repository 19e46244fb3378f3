/*
 * Robolectric tests of the EventContentManager download service against a local EventBackend,
 * whose URL is put in the appgrade.backend.url property before each test. A local-broadcast
 * receiver records each config, menu and UPDATE_DONE broadcast as its action plus its event slug,
 * so tests can compare which were sent and in what order. download builds the service and calls
 * onHandleIntent directly on the test thread, then idles the main looper so receivers and screen
 * updates run. The tests then read the SQLite tables through AppgradeDatabase, covering a first
 * download shown by MainActivity, an incremental second run, bookmark filtering by person, a
 * subevent download and an unreachable backend.
 */
package net.lanranor.contentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import net.lanranor.AppgradeApplication;
import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.stub.EventBackend;
import net.lanranor.util.ResourceManager;

public class EventContentManagerTest extends AppgradeTestCase {

    private static final String WORKSHOP = "summit-workshop";

    private EventBackend mBackend;
    /**
     * Each entry reads "<action> <slug>"; tests that download twice clear it so only the second
     * run is compared.
     */
    private final List<String> mBroadcasts = new ArrayList<>();

    @Before
    public void startBackend() throws IOException {
        mBackend = new EventBackend();
        System.setProperty("appgrade.backend.url", mBackend.start());
        IntentFilter filter = new IntentFilter("config_broadcast");
        filter.addAction("menu_broadcast");
        filter.addAction("UPDATE_DONE");
        // Registered on the application context, so broadcasts from the service are recorded
        // whatever screen is open.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent.getAction() + " " + intent.getStringExtra(MainActivity.EVENT_SLUG));
            }
        }, filter);
    }

    @After
    public void stopBackend() {
        mBackend.stop();
        System.clearProperty("appgrade.backend.url");
    }

    @Test
    public void freshInstallDownloadsTheEventAndShowsIt() {
        // With an empty database the drawer has no entries, and the activity starts the download
        // service itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        assertEquals(0, drawer.size());

        // The service intent that MainActivity started is replayed through download, so its extras
        // are exactly those the activity sent.
        download(shadowOf(activity).getNextStartedService());

        // Exactly three broadcasts, in the order config, menu, UPDATE_DONE, each carrying the main
        // event's slug.
        assertEquals(broadcasts(EVENT), mBroadcasts);
        assertEquals(6, drawer.size()); // the lead entry shows to team members only
        // The main colour comes from the downloaded config.
        assertEquals(Color.parseColor("#0B5394"), AppgradeApplication.mainColor);
        StickyListHeadersListView home = (StickyListHeadersListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.sticky_list);
        assertEquals(4, home.getAdapter().getCount());
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        assertEquals(1, count(database.retrieveAllOnGoingsByType("session", "", false, true, "", "")));
        assertEquals(2, count(database.retrieveAllPersonsByType("speaker", "", false, false, "", null, "")));
        assertEquals(3, count(database.retrieveAllParticipants("")));
        assertEquals(3, count(database.retrieveAllProducts("product", "", false, false, "", "")));
        // The config value is split into a list, here holding the single field name.
        assertEquals(Arrays.asList("name"), ResourceManager.getConfigList("lead_retrieved_required_fields"));
    }

    @Test
    public void aSecondRunFetchesOnlyWhatChanged() {
        download(EVENT);
        // Unchanged on the backend, so not sent again: stays deleted.
        AppgradeDatabase.mSqliteDatabase.delete("person", "_id = 12", null);
        mBackend.put(EVENT, "ongoing", "_id", 2, "name", "Data in practice, room B");
        // Marks product 33 as inactive on the backend.
        mBackend.put(EVENT, "product", "_id", 33, "active", 0);

        download(EVENT);

        assertEquals("Data in practice, room B", name("ongoing", 2, EVENT));
        // Speakers drop from 2 to 1 because person 12 is not sent again.
        assertEquals(1, count(AppgradeDatabase.getInstance().retrieveAllPersonsByType("speaker", "", false, false, "", null, "")));
        // Products drop from 3 to 2 since product 33 is now inactive.
        assertEquals(2, count(AppgradeDatabase.getInstance().retrieveAllProducts("product", "", false, false, "", "")));
    }

    @Test
    public void ofTheBookmarksOnlyTheUsersOwnAndThoseForEveryoneAreDownloaded() {
        User.saveSession(21, 0, 0);
        mBackend.put(EVENT, "bookmark", "type", "favorite", "mode", "ongoing", "link", "1", "value", "1", "active", 1, "from_person", 21);
        mBackend.put(EVENT, "bookmark", "type", "favorite", "mode", "ongoing", "link", "3", "value", "1", "active", 1, "from_person", 22);

        download(EVENT);

        // Both counts are 2, so every stored bookmark belongs to person 0 or to the user 21, and
        // 22's row was left out.
        assertEquals(2, count(AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM bookmark WHERE from_person IN (0, 21)", null)));
        assertEquals(2, count(AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM bookmark", null)));
    }

    @Test
    public void aSubeventDownloadKeepsToItsOwnRows() {
        download(EVENT);
        // Cleared so that only the workshop run's broadcasts are compared.
        mBroadcasts.clear();

        download(WORKSHOP);

        assertEquals(broadcasts(WORKSHOP), mBroadcasts);
        // Rows with _id 1 exist for both slugs; each is keyed by slug as well, so the workshop
        // download leaves the main event's rows as they were.
        assertEquals("Hands-on lead capture", name("ongoing", 1, WORKSHOP));
        assertEquals("Opening keynote", name("ongoing", 1, EVENT));
        assertEquals("Workshops", name("menu", 1, WORKSHOP));
        assertEquals("Schedule", name("menu", 1, EVENT));
        // The last update time is recorded per slug, and the workshop now has one.
        assertTrue(AppgradeDatabase.getInstance().retrieveLastUpdateForType("ongoing", WORKSHOP) > 0);
    }

    @Test
    public void anUnreachableBackendLeavesTheContentAsItWas() {
        download(EVENT);
        // Taken before the failing run, so it can be compared after it.
        long time = AppgradeDatabase.getInstance().retrieveLastUpdateForType("ongoing", EVENT);
        mBackend.put(EVENT, "ongoing", "_id", 1, "name", "Never received");
        // With the backend stopped, the next download cannot reach it.
        mBackend.stop();
        mBroadcasts.clear();

        download(EVENT);

        // The failed run still sends the same three broadcasts in the same order.
        assertEquals(broadcasts(EVENT), mBroadcasts);
        assertEquals("Opening keynote", name("ongoing", 1, EVENT));
        assertEquals(4, count(AppgradeDatabase.getInstance().retrieveAllOnGoingsByType("session", "", false, false, "", "")));
        // All four sessions remain, and the stored last-update time is not moved.
        assertEquals(time, AppgradeDatabase.getInstance().retrieveLastUpdateForType("ongoing", EVENT));
    }

    private void download(String eventSlug) {
        download(new Intent(AppgradeApplication.getContext(), EventContentManager.class)
                .putExtra(MainActivity.EVENT_SLUG, eventSlug));
    }

    private void download(Intent intent) {
        // create runs the service's onCreate, and onHandleIntent is then called directly, so the
        // whole download finishes on the test thread before the asserts.
        Robolectric.buildService(EventContentManager.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> broadcasts(String eventSlug) {
        return Arrays.asList("config_broadcast " + eventSlug, "menu_broadcast " + eventSlug, "UPDATE_DONE " + eventSlug);
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static String name(String table, long id, String eventSlug) {
        // Menu rows keep their title in info and other tables in name; the query filters on slug
        // as well as id because ids repeat across events.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT " + (table.equals("menu") ? "info" : "name")
                + " FROM " + table + " WHERE _id = ? AND event_slug = ?", new String[]{String.valueOf(id), eventSlug});
        cursor.moveToFirst();
        String name = cursor.getString(0);
        cursor.close();
        return name;
    }
}
