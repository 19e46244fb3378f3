package net.lanranor.appgrade.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;

public class MainActivityTest extends AppgradeTestCase {

    @Test
    public void launchShowsTheMenuAndOpensHome() {
        insert("menu", "_id", 1, "event_slug", EVENT, "type", "main_menu", "mode", "ongoing", "link", "session", "info", "Schedule", "sort", 1);
        insert("menu", "_id", 2, "event_slug", EVENT, "type", "main_menu", "mode", "person", "link", "speaker", "info", "Speakers", "sort", 2);
        insert("ongoing", "_id", 1, "event_slug", EVENT, "type", "session", "name", "Opening", "startdate", 1780000000, "enddate", 1780003600);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.mNavigationView.getMenu().size());
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof OnGoingListFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
