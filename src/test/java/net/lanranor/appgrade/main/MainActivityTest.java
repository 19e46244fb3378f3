/*
 * Robolectric tests of MainActivity's drawer, title and back behaviour, run without a backend.
 * Before each test, five menu rows and one subevent row are stored: three entries for the main
 * event and two for the workshop subevent, whose slug ties the third entry to its own menu. Each
 * test launches the activity and idles the main looper so the home screen is committed. It then
 * taps drawer entries or presses back, and checks the drawer items, the fragment in the content
 * frame, the action bar title and whether the activity finishes.
 */
package net.lanranor.appgrade.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import net.lanranor.AppgradeApplication;
import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

public class MainActivityTest extends AppgradeTestCase {

    private static final String WORKSHOP = "summit-workshop";

    @Before
    public void storeMenus() {
        menu(1, EVENT, "ongoing", "session", "Schedule");
        menu(2, EVENT, "person", "speaker", "Speakers");
        menu(3, EVENT, "subevent", WORKSHOP, "Workshop");
        menu(4, WORKSHOP, "person", "speaker", "Workshop speakers");
        menu(5, WORKSHOP, "ongoing", "session", "Workshop sessions");
        // This row links the workshop slug to the main event, making menu row 3 open the subevent.
        insert("subevent", "_id", 1, "event_slug", EVENT, "slug", WORKSHOP, "name", "Workshop day");
    }

    private static void menu(int id, String slug, String mode, String link, String title) {
        // The id also serves as the sort value, so each event's drawer lists its entries in id
        // order.
        insert("menu", "_id", id, "event_slug", slug, "type", "main_menu", "mode", mode, "link", link, "info", title, "sort", id);
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void launchShowsTheMenuAndOpensHome() {
        MainActivity activity = launch();

        // Only the three rows with the main event's slug appear; the two workshop rows belong to
        // another slug.
        assertEquals(3, activity.mNavigationView.getMenu().size());
        assertEquals("Schedule", activity.mNavigationView.getMenu().getItem(0).getTitle().toString());
        assertTrue(shown(activity) instanceof OnGoingListFragment);
        // Home is the single back-stack entry after launch.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, activity.mSubeventBackToParentButton.getVisibility());
    }

    @Test
    public void drawerEntryOpensItsScreenAndBackReturnsHomeThenFinishes() {
        MainActivity activity = launch();

        // Index 1 is the Speakers entry; the back stack still holds one entry after it opens.
        tapDrawerEntry(activity, 1);
        assertTrue(shown(activity) instanceof PersonListFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof OnGoingListFragment);
        assertFalse(activity.isFinishing());

        // With home showing, a second back finishes the activity instead of popping.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerEntryScreenTakesTheEntryNameAfterTheLoginFormAndAfterBack() {
        MainActivity activity = launch();
        // Tapping the drawer header opens the login form, whose title must then give way to the
        // entry's name.
        activity.findViewById(R.id.drawer_header_person_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login", activity.getSupportActionBar().getTitle().toString());

        tapDrawerEntry(activity, 1);
        assertEquals("Speakers", activity.getSupportActionBar().getTitle().toString());
        // Opening a single person pushes a screen titled "1 participant"; back restores the
        // entry's name.
        NavigationManager.open(activity, "person", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 participant", activity.getSupportActionBar().getTitle().toString());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Speakers", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void leadEntryLosesItsNewMarkWhenFirstOpened() {
        // Under this session the Leads row, sort 6 and so fourth in the main event's drawer (index
        // 3), is shown with its new mark.
        User.saveSession(8, 2, 0);
        menu(6, EVENT, "lead", "retrieved", "Leads");
        MainActivity activity = launch();
        assertEquals("Leads (new)", activity.mNavigationView.getMenu().getItem(3).getTitle().toString());

        tapDrawerEntry(activity, 3);

        assertEquals("Leads", activity.mNavigationView.getMenu().getItem(3).getTitle().toString());
        // Rebuilding the drawer does not bring the mark back once the entry has been opened.
        activity.updateMenu();
        assertEquals("Leads", activity.mNavigationView.getMenu().getItem(3).getTitle().toString());
    }

    @Test
    public void subEventEntrySwitchesEventAndBackReturnsToTheParent() {
        MainActivity activity = launch();

        // Index 2 is the Workshop entry, which switches both the activity's and the application's
        // event slug.
        tapDrawerEntry(activity, 2);
        assertEquals(WORKSHOP, activity.getEventSlug());
        assertEquals(WORKSHOP, AppgradeApplication.getCurrentEventSlug());
        // The drawer now lists the workshop's rows, first the one with sort 4, and its first
        // entry, a person list, opens.
        assertEquals("Workshop speakers", activity.mNavigationView.getMenu().getItem(0).getTitle().toString());
        assertTrue(shown(activity) instanceof PersonListFragment);
        assertEquals(View.VISIBLE, activity.mSubeventBackToParentButton.getVisibility());

        // Back from the subevent's first screen returns to the parent event's home rather than
        // finishing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EVENT, activity.getEventSlug());
        assertTrue(shown(activity) instanceof OnGoingListFragment);

        tapDrawerEntry(activity, 2);
        // The back-to-parent button makes the same switch without finishing the activity.
        activity.mSubeventBackToParentButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EVENT, activity.getEventSlug());
        assertFalse(activity.isFinishing());
    }
}
