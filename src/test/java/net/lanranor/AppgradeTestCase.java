package net.lanranor;

import android.content.ContentValues;

import java.lang.reflect.Field;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.lanranor.database.AppgradeDatabase;

/**
 * Base of the tests: the app under Robolectric, with a fresh database each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppgradeApplication.class)
public abstract class AppgradeTestCase {

    protected static final String EVENT = "summit";

    /**
     * Lets go of the database singleton; the next use opens the database file again.
     */
    public static void releaseDatabase() {
        try {
            Field database = AppgradeDatabase.class.getDeclaredField("sDatabase");
            database.setAccessible(true);
            database.set(null, null);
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
}
