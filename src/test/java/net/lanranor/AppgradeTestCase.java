package net.lanranor;

import android.content.ContentValues;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;

/**
 * Base of the tests: the app under Robolectric, with a fresh database each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppgradeApplication.class)
public abstract class AppgradeTestCase {

    protected static final String EVENT = "summit";

    /**
     * Lets go of the singletons that would outlive a test: the database, and the local broadcast
     * manager with the receivers of the test's screens. The next use makes them anew.
     */
    public static void releaseSingletons() {
        release(AppgradeDatabase.class, "sDatabase");
        release(LocalBroadcastManager.class, "mInstance");
    }

    private static void release(Class<?> singletonClass, String field) {
        try {
            Field instance = singletonClass.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inserts a row into a table of the app's database; values are column, value pairs.
     */
    protected static long insert(String table, Object... values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < values.length; i += 2) {
            row.put((String) values[i], String.valueOf(values[i + 1]));
        }
        AppgradeDatabase.getInstance();
        return AppgradeDatabase.mSqliteDatabase.insertOrThrow(table, null, row);
    }

    /**
     * Taps a drawer entry the way a user does: the drawer is open, the entry is tapped, the drawer
     * closes, and only then the screen opens.
     */
    public static void tapDrawerEntry(MainActivity activity, int index) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(activity.findViewById(R.id.left_drawer_container), false);
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        // Nothing draws under Robolectric: the closing slide is driven as drawing would drive it.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
