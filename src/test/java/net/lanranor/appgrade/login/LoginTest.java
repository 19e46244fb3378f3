/*
 * Drives login, registration, profile editing and logout through MainActivity against a local
 * EventBackend stub, whose URL reaches the app through the appgrade.backend.url system property.
 * startBackend starts the stub, points the property at it and seeds two main-menu rows: the
 * schedule list and the mail screen. stopBackend undoes both steps. The answers are awaited by
 * polling: a test fills and submits the content fragment's form, then await sleeps and drains the
 * main looper until a condition holds or ten seconds pass. The outcome is read from the latest
 * dialog, the content fragment, the drawer header and the local database.
 */
package net.lanranor.appgrade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.stub.EventBackend;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class LoginTest extends AppgradeTestCase {

    private EventBackend mBackend;
    /**
     * Kept so registerAndTheLoginErrors can point the property back at the stub after trying an
     * unreachable address.
     */
    private String mBackendUrl;
    private MainActivity mActivity;

    @Before
    public void startBackend() throws IOException {
        mBackend = new EventBackend();
        mBackendUrl = mBackend.start();
        // Set before any activity is launched, so every request a test makes goes to the stub.
        System.setProperty("appgrade.backend.url", mBackendUrl);
        // The sort values put Schedule first and Messages second in the drawer, so drawer item
        // index 1 is the mail entry.
        insert("menu", "_id", 1, "event_slug", EVENT, "type", "main_menu", "mode", "ongoing", "link", "session", "info", "Schedule", "sort", 1);
        insert("menu", "_id", 2, "event_slug", EVENT, "type", "main_menu", "mode", "mail", "link", "mail", "info", "Messages", "sort", 2);
    }

    @After
    public void stopBackend() {
        mBackend.stop();
        // Clearing it keeps the stub's address from leaking into other test classes.
        System.clearProperty("appgrade.backend.url");
    }

    @Test
    public void logInFromTheDrawerHeader() {
        // A favourite made before the login becomes the user's and is sent to the backend.
        insert("bookmark", "event_slug", EVENT, "type", "favorite", "mode", "ongoing", "link", "1", "value", 1, "active", 1, "from_person", 0);
        launch();
        tapHeader();
        assertTrue(content() instanceof FormLoginFragment);

        submit(R.id.form_login_button, "", "carla@summit.example", "carla-pass");
        // The progress dialog shows as soon as the button is clicked, before any answer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        awaitReply();

        assertTrue(content() instanceof ProfileFragment);
        assertEquals("Carla Dias", text(content().getView(), R.id.profile_name));
        assertEquals("Northwind", text(content().getView(), R.id.profile_company));
        assertEquals("Carla Dias", text(mActivity, R.id.drawer_header_person_name));
        assertEquals(21, User.getParticipantId());
        assertEquals(1, User.getTeamId());
        // The bookmark's sync column turns 1 once the upload is done; only then can the stub's
        // rows be checked.
        await(() -> synced() == 1);
        // The stub now holds the favourite with from_person 21, the participant id the login gave.
        assertEquals("21", mBackend.rows(EVENT, "bookmark").get(1).get("from_person").getAsString());
    }

    @Test
    public void registerAndTheLoginErrors() {
        launch();
        tapHeader();

        // The stub already knows Carla's mail, so registering it again gives the conflict message.
        submit(R.id.form_register_button, "Carla", "carla@summit.example", "x");
        assertEquals(R.string.login_error_conflict_description, awaitError());
        submit(R.id.form_login_button, "", "carla@summit.example", "wrong");
        assertEquals(R.string.login_error_wrong_login_text, awaitError());
        // Port 1 on the loopback address has nothing listening, so this attempt fails with the
        // connection error.
        System.setProperty("appgrade.backend.url", "http://127.0.0.1:1/api/v1_1/event/");
        submit(R.id.form_login_button, "", "carla@summit.example", "carla-pass");
        assertEquals(R.string.login_error_bad_connection_description, awaitError());
        // None of the three failures may leave a session behind.
        assertFalse(User.isLoggedIn());

        // Points back at the stub before the successful registration.
        System.setProperty("appgrade.backend.url", mBackendUrl);
        submit(R.id.form_register_button, "Nina Alves", "nina@summit.example", "nina-pass");
        awaitReply();
        assertTrue(content() instanceof ProfileFragment);
        assertEquals("Nina Alves", text(mActivity, R.id.drawer_header_person_name));
        // The new session's participant id is the id of the sixth person row the stub holds after
        // registering.
        assertEquals(mBackend.rows(EVENT, "person").get(5).get("_id").getAsLong(), User.getParticipantId());
    }

    @Test
    public void editTheProfile() {
        // The person row and the session exist before launch, so the header opens the profile and
        // not the login form.
        logInCarla();
        launch();
        tapHeader();
        assertTrue(content() instanceof ProfileFragment);
        content().getView().findViewById(R.id.profile_edit_button).performClick();
        idle();
        assertEquals("Carla Dias", ((EditText) content().getView().findViewById(R.id.form_name)).getText().toString());

        // The edit form reuses the login button; a wrong password here gives the edit-specific
        // message, not the login one.
        submit(R.id.form_login_button, "Carla Dias-Reis", "carla@summit.example", "wrong");
        assertEquals(R.string.login_error_wrong_edit_login_text, awaitError());
        submit(R.id.form_login_button, "Carla Dias-Reis", "carla@summit.example", "carla-pass");
        awaitReply();

        assertTrue(content() instanceof ProfileFragment);
        assertEquals("Carla Dias-Reis", text(content().getView(), R.id.profile_name));
        assertEquals("Carla Dias-Reis", text(mActivity, R.id.drawer_header_person_name));
        // The new name is saved in the stub, in the shown profile and in the drawer header.
        assertEquals("Carla Dias-Reis", mBackend.rows(EVENT, "person").get(2).get("name").getAsString());
        // Saving returns to the profile without stacking the edit form: one back-stack entry
        // remains.
        assertEquals(1, mActivity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void logout() {
        logInCarla();
        // Two bookmarks owned by Carla, 21: logout keeps only the favourite, handing it back to
        // from_person 0, and the recommendation row is gone.
        insert("bookmark", "event_slug", EVENT, "type", "favorite", "mode", "ongoing", "link", "1", "value", 1, "active", 1, "from_person", 21);
        insert("bookmark", "event_slug", EVENT, "type", "recommendation", "mode", "ongoing", "link", "1", "value", 1, "active", 1, "from_person", 21);
        launch();
        tapHeader();

        content().getView().findViewById(R.id.profile_logout_button).performClick();
        idle();

        assertFalse(User.isLoggedIn());
        assertEquals(0, User.getTeamId());
        assertEquals(mActivity.getString(R.string.login_open_button), text(mActivity, R.id.drawer_header_person_name));
        // Logout also replaces the profile with the schedule list and resets the header to its
        // login label.
        assertTrue(content() instanceof OnGoingListFragment);
        Cursor bookmarks = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT type, from_person FROM bookmark", null);
        assertTrue(bookmarks.moveToFirst());
        assertEquals("favorite 0", bookmarks.getString(0) + " " + bookmarks.getLong(1));
        assertEquals(1, bookmarks.getCount());
        bookmarks.close();
    }

    @Test
    public void mailAsksForALoginFirst() {
        launch();
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView menu = mActivity.findViewById(R.id.left_drawer);
        // Item 1 is the Messages entry seeded in startBackend.
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(1).getItemId(), 0);
        // The drawer's closing animation ends: the entry opens.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();

        // With no session, the mail entry shows a login prompt instead of the mail screen.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.login_required_description), text(prompt, android.R.id.message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(content() instanceof FormLoginFragment);
    }

    @Test
    public void loginPromptCancelLeavesHomeAndItsLoginOpensMessages() {
        launch();
        tapDrawerEntry(mActivity, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(content() instanceof OnGoingListFragment);
        assertEquals(1, mActivity.getSupportFragmentManager().getBackStackEntryCount());

        tapDrawerEntry(mActivity, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        submit(R.id.form_login_button, "", "carla@summit.example", "carla-pass");
        awaitReply();
        // After the login from the prompt, the same entry opens the mail screen directly.
        tapDrawerEntry(mActivity, 1);
        assertTrue(content() instanceof MailFragment);
    }

    @Test
    public void aServerErrorMapsToTheGenericFormError() {
        // A bare HTTP 500 response with no headers and no body is turned into a RetrofitError for
        // errorOf to map.
        Response response = new Response("http://127.0.0.1:1/", 500, "", Collections.<Header>emptyList(), null);
        assertEquals(FormCallbackFragment.ERROR_GENERIC, UserAttendeeCallback.errorOf(RetrofitError.httpError(response.getUrl(), response, null, null)));
    }

    private void logInCarla() {
        insert("person", "_id", 21, "event_slug", EVENT, "type", "participant", "name", "Carla Dias", "mail", "carla@summit.example");
        User.saveSession(21, 1, 0);
    }

    private void launch() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void tapHeader() {
        mActivity.findViewById(R.id.drawer_header_person_layout).performClick();
        idle();
    }

    private void submit(int button, String name, String mail, String password) {
        View form = content().getView();
        ((EditText) form.findViewById(R.id.form_name)).setText(name);
        ((EditText) form.findViewById(R.id.form_email)).setText(mail);
        ((EditText) form.findViewById(R.id.form_password)).setText(password);
        form.findViewById(button).performClick();
    }

    /**
     * Waits until the backend's answer has closed the progress dialog.
     */
    private void awaitReply() {
        // Read right after a submit, this is the progress dialog that click opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        idle();
    }

    /**
     * Waits for the answer, and gives the string shown by the error dialog that follows.
     */
    private int awaitError() {
        awaitReply();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog, android.R.id.message);
        // Dismissed so that the form is reachable for the next submit.
        dialog.dismiss();
        idle();
        // The shown text is matched against the four known messages; an unknown one returns 0,
        // which fails the caller's assertEquals.
        for (int id : new int[]{R.string.login_error_wrong_login_text, R.string.login_error_wrong_edit_login_text,
                R.string.login_error_bad_connection_description, R.string.login_error_conflict_description}) {
            if (mActivity.getString(id).equals(message)) {
                return id;
            }
        }
        return 0;
    }

    private int synced() {
        // Reads the sync value of the first bookmark row only, so at least one row must exist.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT sync FROM bookmark", null);
        cursor.moveToFirst();
        int sync = cursor.getInt(0);
        cursor.close();
        return sync;
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls every 20 ms and drains the main looper each round, so callbacks posted by the reply
     * can change the condition; after ten seconds the test fails with "no answer in time".
     */
    private static void await(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep is rethrown unchecked, so await needs no throws clause.
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    private static void idle() {
        // Moves the looper's clock a second ahead, so tasks posted with a short delay run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment content() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Object parent, int id) {
        // Accepts a View, a Dialog or, for anything else, a MainActivity; any other type fails on
        // the cast.
        View view = parent instanceof View ? ((View) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((MainActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
