/*
 * Tests the schedule, people and product list screens end to end under Robolectric. Each test
 * inserts rows straight into the app's database. It then opens a screen through
 * NavigationManager.open with a mode and a link carrying query filters, and reads the rows that
 * the list's cursor adapter holds. MainActivity is launched once per test, in launch, and later
 * screens replace each other inside it. After each step the main looper is idled, so queued loads
 * and view updates finish before the assertions read the list.
 */
package net.lanranor.appgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The schedule, people and product lists, opened by the navigation the drawer and pushes use.
 */
public class ListScreensTest extends AppgradeTestCase {

    /**
     * Kept so that a test can recreate the activity; mActivity must then be fetched again from it.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void launch() {
        // Gives the launched activity one main-menu entry, a product list, under the test event.
        insert("menu", "_id", 1, "event_slug", EVENT, "type", "main_menu", "mode", "product", "link", "product", "info", "Products", "sort", 1);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Lets the work queued during start-up run before any test step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickyListHeadersListView open(String mode, String link) {
        NavigationManager.open(mActivity, mode, link);
        // Runs what the open queued, so the lookup below finds the list the new screen built.
        shadowOf(Looper.getMainLooper()).idle();
        return (StickyListHeadersListView) mActivity.findViewById(R.id.sticky_list);
    }

    private List<String> names(String mode, String link) {
        return names(open(mode, link));
    }

    private static List<String> names(StickyListHeadersListView list) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's cursor, in the order the screen's query returned them.
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // CursorAdapter.getItem moves the shared cursor to position i, so the column read is
            // that row's name.
            names.add(((android.database.Cursor) adapter.getItem(i)).getString(adapter.getCursor().getColumnIndex("name")));
        }
        return names;
    }

    /**
     * Inserts a one-hour session dayOffset days from today, at the given hour in local time, and
     * returns its start in milliseconds. Dates are stored in seconds. For example, dayOffset 1 and
     * hour 9 give a session from tomorrow 09:00 to 10:00, with enddate 3600 seconds after
     * startdate.
     */
    private static long session(int id, String name, int dayOffset, int hour) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, dayOffset);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        long seconds = start.getTimeInMillis() / 1000;
        insert("ongoing", "_id", id, "event_slug", EVENT, "type", "session", "name", name,
                "search_ascii", name.toLowerCase(Locale.ROOT), "startdate", seconds, "enddate", seconds + 3600);
        return start.getTimeInMillis();
    }

    /**
     * Adds an active bookmark with value 1 of the given type, pointing at the row named by mode
     * and link and made by person fromPerson.
     */
    private static void bookmark(String mode, long link, String type, long fromPerson) {
        insert("bookmark", "event_slug", EVENT, "mode", mode, "link", link, "type", type, "active", 1, "value", 1, "from_person", fromPerson);
    }

    /**
     * One session yesterday, two tomorrow and one the day after. Panel is the favourite, and
     * Closing alone carries category 7.
     */
    @Test
    public void scheduleFiltersAndDayHeaders() {
        session(1, "Past talk", -1, 10);
        long tomorrow = session(2, "Keynote", 1, 9);
        session(3, "Panel", 1, 14);
        session(4, "Closing", 2, 10);
        bookmark("ongoing", 3, "favorite", 0);
        insert("category", "_id", 7, "event_slug", EVENT, "name", "Main", "color", "#3366CC");
        insert("categoryRelation", "event_slug", EVENT, "category_id", 7, "link", 4, "mode", "ongoing");

        StickyListHeadersListView upcoming = open("ongoing", "session?filter=upcoming");
        // The upcoming filter drops yesterday's talk and keeps the rest in start order.
        assertEquals(List.of("Keynote", "Panel", "Closing"), names(upcoming));
        // Keynote and Panel share tomorrow's header; Closing, a day later, gets a header of its
        // own.
        assertEquals(upcoming.getAdapter().getHeaderId(0), upcoming.getAdapter().getHeaderId(1));
        assertNotEquals(upcoming.getAdapter().getHeaderId(1), upcoming.getAdapter().getHeaderId(2));
        assertEquals(List.of("Past talk"), names("ongoing", "session?filter=past"));
        assertEquals(List.of("Panel"), names("ongoing", "session?filter=favorite"));
        // The day filter takes a yyyy-MM-dd date in the same local calendar that session used, so
        // tomorrow matches Keynote and Panel.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow);
        assertEquals(List.of("Keynote", "Panel"), names("ongoing", "session?day=" + day));
        assertEquals(List.of("Closing"), names("ongoing", "session?category=7"));
    }

    /**
     * Only the past session is recommended, which sets up the fallback case below.
     */
    @Test
    public void recommendationFallbackAndEmptyViews() {
        session(1, "Past talk", -1, 10);
        session(2, "Keynote", 1, 9);
        bookmark("ongoing", 1, "recommendation", 0);

        // With recommendation=1 the list is expected to hold the recommended past session, even
        // though the filter asks for upcoming ones.
        assertEquals(List.of("Past talk"), names("ongoing", "session?filter=upcoming&recommendation=1"));

        // A search that finds nothing says so; the list shows the full list meanwhile.
        StickyListHeadersListView list = open("ongoing", "session");
        search("zzz");
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("No results", ((TextView) mActivity.findViewById(R.id.empty_title)).getText().toString());
        assertEquals(List.of("Past talk", "Keynote"), names(list));

        // A list with no rows at all.
        list = open("ongoing", "workshop");
        // Table ongoing has no workshop rows, so the list itself is hidden and the empty title
        // differs from the search case.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Nothing here yet", ((TextView) mActivity.findViewById(R.id.empty_title)).getText().toString());
    }

    /**
     * Three speakers with premium masks 1, 4 and 2, one host category on Ana, and likes on entry
     * 12 from persons 1 and 3.
     */
    @Test
    public void peopleBySearchPremiumLikesAndCategory() {
        insert("person", "_id", 1, "event_slug", EVENT, "type", "speaker", "name", "Ana", "search_ascii", "ana", "premium", 1);
        insert("person", "_id", 2, "event_slug", EVENT, "type", "speaker", "name", "Émile", "search_ascii", "emile", "premium", 4);
        insert("person", "_id", 3, "event_slug", EVENT, "type", "speaker", "name", "Bo", "search_ascii", "bo", "premium", 2);
        insert("category", "_id", 3, "event_slug", EVENT, "name", "Host", "color", "#AA3300");
        insert("categoryRelation", "event_slug", EVENT, "category_id", 3, "link", 1, "mode", "person");
        bookmark("entry", 12, "like", 1);
        bookmark("entry", 12, "like", 3);

        open("person", "speaker");
        // An upper-case query with an accent is still expected to find Émile, whose search_ascii
        // is emile.
        search("ÉMI");
        assertEquals(List.of("Émile"), names((StickyListHeadersListView) mActivity.findViewById(R.id.sticky_list)));
        // Premium is treated as a bit mask. 5 holds bits 1 and 4, so Ana (1) and Émile (4) match
        // and Bo (2) does not.
        assertEquals(List.of("Ana", "Émile"), names("person", "speaker?premium=5"));
        // Lists the people whose like bookmarks point at entry 12: from_person 1 and 3, that is
        // Ana and Bo.
        assertEquals(List.of("Ana", "Bo"), names("person", "speaker?liked=entry/12"));
        // The action bar title counts those two likes.
        assertEquals("2 likes", mActivity.getSupportActionBar().getTitle().toString());
        // Category 3 is linked to person 1 only.
        assertEquals(List.of("Ana"), names("person", "speaker?category=3"));
    }

    /**
     * Products named with mixed case, two categories with their own colours, Banana marked premium
     * 1, and an app accent colour in table meta.
     */
    @Test
    public void productsUnderLetterHeadersWithPremium() {
        insert("product", "_id", 1, "event_slug", EVENT, "type", "product", "name", "apple", "search_ascii", "apple");
        insert("product", "_id", 2, "event_slug", EVENT, "type", "product", "name", "Avocado", "search_ascii", "avocado");
        insert("product", "_id", 3, "event_slug", EVENT, "type", "product", "name", "Banana", "search_ascii", "banana", "premium", 1);
        insert("category", "_id", 1, "event_slug", EVENT, "name", "Fruit", "color", "#CC0000");
        insert("category", "_id", 2, "event_slug", EVENT, "name", "Exotic", "color", "#0000CC");
        insert("categoryRelation", "event_slug", EVENT, "category_id", 1, "link", 1, "mode", "product");
        insert("categoryRelation", "event_slug", EVENT, "category_id", 2, "link", 2, "mode", "product");
        // An event-wide accent colour in table meta. configColors runs next so that the value is
        // picked up before the list builds its headers.
        insert("meta", "event_slug", EVENT, "mode", "app", "link", "0", "name", "list_section_color", "info", "#00897B");
        AppgradeApplication.configColors();

        StickyListHeadersListView list = open("product", "product");
        // The header's first child carries the accent: #00897B, parsed as opaque, is 0xFF00897B.
        assertEquals(0xFF00897B, ((ColorDrawable) ((ViewGroup) list.getAdapter().getHeaderView(0, null, list)).getChildAt(0).getBackground()).getColor());
        // The order ignores case; a plain character-code order would put apple last.
        assertEquals(List.of("apple", "Avocado", "Banana"), names(list));
        // apple and Avocado share the A header whatever their case; Banana starts the B header.
        assertEquals(list.getAdapter().getHeaderId(0), list.getAdapter().getHeaderId(1));
        assertNotEquals(list.getAdapter().getHeaderId(1), list.getAdapter().getHeaderId(2));
        // Each row's category tag keeps its own colour.
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        // Rows are built straight from the adapter so that each row's tag view can be read without
        // a layout pass.
        View apple = adapter.getView(0, null, list);
        View avocado = adapter.getView(1, null, list);
        assertEquals(0xFFCC0000, tagColor(apple));
        assertEquals(0xFF0000CC, tagColor(avocado));
        // A search that finds nothing leaves the full list in view.
        search("zzz");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("apple", "Avocado", "Banana"), names(list));

        // Only Banana has premium bit 1 set.
        assertEquals(List.of("Banana"), names("product", "product?premium=1"));
        // The premium filter outlives the screen's recreation.
        mController.recreate();
        // The controller holds the new activity; the old reference no longer shows the screen.
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Banana"), names((StickyListHeadersListView) mActivity.findViewById(R.id.sticky_list)));
    }

    /**
     * Reads the solid colour of the row's category tag background.
     */
    private static int tagColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.product_category_tag).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Types into the search field of the action bar.
     */
    private void search(String text) {
        Menu menu = shadowOf(mActivity).getOptionsMenu();
        // The search field is the action view of the options menu's last item.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(menu.size() - 1));
        // Passing false types the query without submitting it.
        searchView.setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
