/*
 * Drives the lead screens as a user would under Robolectric: the drawer opens the lead list, its
 * add button starts the scanner activity, and the scanner's result is handed back to open the
 * form. Each test starts an EventBackend and points the app at it through the appgrade.backend.url
 * property. AsyncTasks run inline on the calling thread. Replies from the backend are waited for
 * by await, which polls the database while idling the main looper. Checks read the app's SQLite
 * database directly and the rows the backend received.
 */
package net.lanranor.appgrade.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.stub.EventBackend;
import net.lanranor.util.BarcodeReaderActivity;

/**
 * The lead jobs, started as a user starts them: the drawer's lead entry, the add button, the
 * scanner, the form.
 */
public class LeadJobsTest extends AppgradeTestCase {

    /**
     * The extra that names the requested permissions; grant reads it from the request and sends it
     * back in the result.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * The scanner request last started from the lead list; handBack answers it.
     */
    private ShadowActivity.IntentForResult mScan;

    private EventBackend mBackend;

    @Before
    public void startBackend() throws IOException {
        // With the inline executor, an AsyncTask's work has finished by the time the step that
        // started it returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        mBackend = new EventBackend();
        // start returns the address that the app reads from this property.
        System.setProperty("appgrade.backend.url", mBackend.start());
    }

    @After
    public void stopBackend() {
        mBackend.stop();
        // Cleared so that the property does not outlive this test's server.
        System.clearProperty("appgrade.backend.url");
    }

    @Test
    public void listSearchEmptyViewsAndRefresh() {
        // A lead of team 9, while the session user set by openLeadList is in team 3, so the list
        // starts empty.
        insert("lead", "event_slug", EVENT, "type", "retrieved", "team", 9, "active", 1, "name", "Other team");
        LeadListFragment list = openLeadList();
        assertEquals(string(R.string.lead_registered_empty_title), text(list.getView(), R.id.empty_title));

        // Refresh online: the download brings a teammate's lead, its UPDATE_DONE reloads the list.
        mBackend.put(EVENT, "lead", "type", "retrieved", "team", 3, "active", 1, "name", "Ana Ruiz", "search_ascii", "ana ruiz acme");
        // The launch also started a download. Taking it off the queue lets download below find the
        // one the refresh started.
        shadowOf(mActivity).getNextStartedService(); // the launch's download
        list.onRefresh();
        download();
        assertEquals(string(R.string.up_to_date), ShadowToast.getTextOfLatestToast());
        // One row, the team 3 lead; the team 9 lead stays out.
        assertEquals(1, listView().getAdapter().getCount());

        // The lead list's search is the first item of the options menu.
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(mActivity).getOptionsMenu().getItem(0));
        list.setSearch(null); // no search, then a search
        search.setQuery("ZZZ", false);
        // A query that matches nothing switches the empty title to the search text.
        assertEquals(string(R.string.search_empty_title), text(list.getView(), R.id.empty_title));
        // Ácme is expected to match search_ascii "ana ruiz acme" once case and accent are folded.
        search.setQuery("Ácme", false);
        assertEquals(View.VISIBLE, listView().getVisibility());

        // Offline: a later download this screen did not ask for leaves it alone.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the refresh shows only the no-connection toast.
        list.onRefresh();
        assertEquals(string(R.string.no_connection_alt), ShadowToast.getTextOfLatestToast());
        // A download the screen did not ask for must not replace that toast with the up-to-date
        // message.
        new ContentManager(EVENT).updateAll();
        idle();
        assertEquals(string(R.string.no_connection_alt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanABadgeAndSave() throws Exception {
        // A participant whose credential_id equals the vCard's UID, so the form can take company
        // and phone from this row.
        insert("person", "_id", 42, "event_slug", EVENT, "type", "participant", "name", "Ana R.", "company_name", "Acme",
                "phone", "+34 600", "credential_id", "C-42");
        // The scanned text: FN gives the name, TITLE the job title, and UID the credential.
        String vCard = "BEGIN:VCARD\nVERSION:3.0\nFN:Ana Ruiz\nTITLE:CTO\nUID:C-42\nEND:VCARD";
        BarcodeReaderActivity scanner = openScanner(openLeadList());
        assertEquals(string(R.string.lead_capture_hint_text), text(scanner.getWindow().getDecorView(), R.id.lead_capture_description));
        // Ends the scanner as if it had read this code; handBack then gives its result to the lead
        // list.
        scanner.closeActivity(vCard);
        handBack(scanner);

        // Name and title come from the vCard; company and phone come from person 42.
        assertEquals("Ana Ruiz", field(R.id.lead_name).getText().toString());
        assertEquals("CTO", field(R.id.lead_job_title).getText().toString());
        assertEquals("Acme", field(R.id.lead_company).getText().toString());
        assertEquals("+34 600", field(R.id.lead_phone).getText().toString());
        ((RatingBar) mActivity.findViewById(R.id.ratingBar)).setRating(4);
        field(R.id.lead_description).setText("Wants a demo");
        clickSave();

        // The lead carries user 7 of team 3, the matched person 42, the credential and the raw
        // vCard as scanned_info.
        Cursor lead = row("SELECT * FROM lead WHERE name = 'Ana Ruiz' AND team = 3 AND from_person = 7 AND person_id = 42"
                + " AND credential_id = 'C-42' AND company_name = 'Acme' AND scanned_info = ?", vCard);
        long id = lead.getLong(lead.getColumnIndex("_id"));
        // The rating bookmark points at the new lead through temp_link, the local id, before the
        // lead has a backend id.
        row("SELECT * FROM bookmark WHERE mode = 'lead' AND type = 'rating' AND value = '4' AND info = 'Wants a demo'"
                + " AND temp_link = ?", String.valueOf(id));
        // Sent: the backend's ids are kept, the rating is linked to the backend's lead.
        await(() -> count("SELECT * FROM bookmark WHERE sync = 1 AND ralf_id != 0") == 1);
        JsonObject sent = mBackend.rows(EVENT, "lead").get(0);
        assertEquals("C-42", sent.get("credential_id").getAsString());
        // The lead row keeps the backend's _id in ralf_id once it is sent.
        row("SELECT * FROM lead WHERE sync = 1 AND ralf_id = ?", sent.get("_id").getAsString());
        // The backend's second bookmark is expected to be the rating, linked by the backend's lead
        // id instead of the local one.
        assertEquals(sent.get("_id").getAsString(), mBackend.rows(EVENT, "bookmark").get(1).get("link").getAsString());
        // A vCard backup of the lead is written to a file; its lines end in CRLF and the rating is
        // in X-RATING.
        String backup = new String(Files.readAllBytes(LeadBackup.file(EVENT, id).toPath()), "UTF-8");
        assertTrue(backup, backup.contains("FN:Ana Ruiz\r\n") && backup.contains("X-RATING:4\r\n"));

        // The list cell shows the saved name and rating.
        View cell = listView().getAdapter().getView(0, null, listView());
        assertEquals("Ana Ruiz", text(cell, R.id.lead_cell_name));
        assertEquals(4f, ((RatingBar) cell.findViewById(R.id.lead_cell_rating)).getRating(), 0f);
    }

    @Test
    public void manualEntryWithConfigChecksAndBackDialog() {
        // Config lists are comma separated and trimmed, so " job_title" still hides the job title
        // field.
        insert("meta", "event_slug", EVENT, "mode", "app", "link", "0", "name", "lead_retrieved_hidden_fields", "info", "phone, job_title");
        insert("meta", "event_slug", EVENT, "mode", "app", "link", "0", "name", "lead_retrieved_required_fields", "info", "name,email");
        // Required fields here are name and email; their hints gain " *".
        LeadListFragment list = openLeadList();
        openManualForm(list);
        assertEquals(View.GONE, field(R.id.lead_phone).getVisibility());
        assertEquals(View.GONE, field(R.id.lead_job_title).getVisibility());
        // For example, the name field's hint becomes the lead_name string followed by " *".
        assertEquals(string(R.string.lead_name) + " *", field(R.id.lead_name).getHint().toString());

        // Back after another screen was in front (the camera, a permission prompt), discard: nothing is stored.
        mController.pause().resume();
        mActivity.onBackPressed();
        // The negative button discards the form and returns to the list with nothing stored.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(content() instanceof LeadListFragment);

        openManualForm((LeadListFragment) content());
        field(R.id.lead_name).setText("Bo");
        clickSave();
        // With email still empty, the save is refused with the form-empty toast.
        assertEquals(string(R.string.lead_error_form_empty), ShadowToast.getTextOfLatestToast());
        field(R.id.lead_email).setText("bo@");
        clickSave();
        // "bo@" fails the mail check, which is shown in a dialog; still no lead row exists.
        assertEquals(string(R.string.login_error_incorrect_mail), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals(0, count("SELECT * FROM lead"));

        // Back, save: the lead is stored.
        field(R.id.lead_email).setText("bo@example.org");
        mActivity.onBackPressed();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Saving from the back dialog stores the lead and returns to the list.
        assertEquals(1, count("SELECT * FROM lead WHERE name = 'Bo' AND email = 'bo@example.org'"));
        assertTrue(content() instanceof LeadListFragment);
    }

    @Test
    public void editKeepsParticipantPhotoAndRating() throws Exception {
        insert("person", "_id", 42, "event_slug", EVENT, "type", "participant", "name", "Cy C.", "credential_id", "C-42");
        // ralf_id 0 means the lead has no backend id yet; it is linked to participant 42.
        insert("lead", "_id", 5, "event_slug", EVENT, "type", "retrieved", "team", 3, "active", 1, "ralf_id", 0, "name", "Cy",
                "credential_id", "C-42", "person_id", 42);
        // The photo and rating point at lead 5 by its local id, through link and temp_link.
        insert("attachment", "event_slug", EVENT, "mode", "lead", "link", 5, "source", "file:///sdcard/cy.jpg");
        insert("bookmark", "event_slug", EVENT, "mode", "lead", "link", "0", "temp_link", 5, "type", "rating", "value", 3,
                "info", "Maybe", "active", 1);
        openLeadList();
        // A tap on the first row opens the form for lead 5.
        listView().performItemClick(null, 0, listView().getAdapter().getItemId(0));
        idle();

        assertEquals("Cy", field(R.id.lead_name).getText().toString());
        assertEquals(3f, ((RatingBar) mActivity.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Maybe", field(R.id.lead_description).getText().toString());
        field(R.id.lead_company).setText("Cyco");
        clickSave();

        // Saving updates row 5 in place and keeps person_id.
        assertEquals(1, count("SELECT * FROM lead WHERE _id = 5 AND company_name = 'Cyco' AND person_id = 42"));
        assertEquals(1, count("SELECT * FROM attachment WHERE link = 5 AND source = 'file:///sdcard/cy.jpg'"));
        assertEquals(1, count("SELECT * FROM bookmark WHERE temp_link = 5 AND value = '3' AND info = 'Maybe'"));
        // Still one bookmark: the rating was updated, not added.
        assertEquals(1, count("SELECT * FROM bookmark"));
        assertTrue(content() instanceof LeadListFragment);

        // Sent, then downloaded back: the same row, photo and rating.
        await(() -> count("SELECT * FROM lead WHERE _id = 5 AND sync = 1") == 1);
        // A download after the send must match the lead to row 5 instead of adding a copy, and
        // must keep its single attachment.
        new ContentManager(EVENT).updateAll();
        assertEquals(1, count("SELECT * FROM lead WHERE _id = 5 AND company_name = 'Cyco'"));
        assertEquals(1, count("SELECT * FROM lead"));
        assertEquals(1, count("SELECT * FROM attachment WHERE link = 5"));
    }

    @Test
    public void aDownloadSendsTheUnsentLeadsThenTheirRatings() throws Exception {
        // User 7 of team 3, the same ids as the unsent lead and rating below.
        User.saveSession(7, 3, 0);
        insert("lead", "_id", 5, "event_slug", EVENT, "type", "retrieved", "team", 3, "from_person", 7, "active", 1, "ralf_id", 0,
                "sync", 0, "name", "Cy");
        insert("bookmark", "event_slug", EVENT, "mode", "lead", "link", "0", "temp_link", 5, "type", "rating", "value", 3,
                "from_person", 7, "active", 1, "sync", 0);

        // The download sends the unsent lead first. Its backend id is then what the rating is sent
        // with.
        new ContentManager(EVENT).updateAll();

        await(() -> count("SELECT * FROM bookmark WHERE mode = 'lead' AND sync = 1") == 1);
        String leadId = mBackend.rows(EVENT, "lead").get(0).get("_id").getAsString();
        row("SELECT * FROM lead WHERE _id = 5 AND sync = 1 AND ralf_id = ?", leadId);
        // The backend holds two bookmarks, and the second links to the lead's backend id.
        assertEquals(2, mBackend.rows(EVENT, "bookmark").size());
        assertEquals(leadId, mBackend.rows(EVENT, "bookmark").get(1).get("link").getAsString());
    }

    @Test
    public void attachAPhoto() {
        openManualForm(openLeadList());
        // The tap asks for storage permission, then camera permission, and then starts the camera.
        mActivity.findViewById(R.id.profile_image).performClick();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file the camera is told to write.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The app is recreated while the camera app is in front.
        mController.recreate();
        mActivity = mController.get();
        // The camera's result reaches the recreated activity, which must still know the photo's
        // path.
        shadowOf(mActivity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle();
        // Once a photo is shown, the image view crops it to fill.
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) mActivity.findViewById(R.id.profile_image)).getScaleType());
        field(R.id.lead_name).setText("Di");
        clickSave();

        Cursor attachment = row("SELECT source FROM attachment WHERE mode = 'lead'");
        // The attachment stores a file URI in the app's external Pictures directory, named after
        // the camera's output file.
        assertEquals("file://" + new File(mActivity.getExternalFilesDir("Pictures"), photo.getLastPathSegment()),
                attachment.getString(0));
    }

    /** Launches the app with the lead entry in the drawer and a user with a team, and taps it. */
    private LeadListFragment openLeadList() {
        // Session user 7 in team 3, the ids that lead rows are checked against.
        User.saveSession(7, 3, 0);
        insert("menu", "_id", 1, "event_slug", EVENT, "type", "main_menu", "mode", "ongoing", "link", "session", "info", "Schedule", "sort", 1);
        // The lead entry sorts second, so tapping drawer index 1 opens it.
        insert("menu", "_id", 2, "event_slug", EVENT, "type", "main_menu", "mode", "lead", "link", "retrieved", "info", "Leads", "sort", 2);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // The drawer is closed before the screen opens, so the content frame holds the lead list
        // afterwards.
        tapDrawerEntry(mActivity, 1);
        return (LeadListFragment) content();
    }

    /** Taps the add button and runs the scanner screen it asks for (up to the camera). */
    private BarcodeReaderActivity openScanner(LeadListFragment list) {
        list.getView().findViewById(R.id.fab).performClick();
        // The add button starts the scanner for a result; the request is kept for handBack.
        mScan = shadowOf(mActivity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(BarcodeReaderActivity.class, mScan.intent).setup().get();
    }

    private void openManualForm(LeadListFragment list) {
        BarcodeReaderActivity scanner = openScanner(list);
        // The scanner's create button returns without a scan, which opens a blank form.
        scanner.findViewById(R.id.button_create_lead).performClick();
        handBack(scanner);
    }

    /** Gives the scanner's answer to the screen that asked for it. */
    private void handBack(BarcodeReaderActivity scanner) {
        // Passes the scanner's result code and intent to the list, as the system does when it
        // finishes.
        shadowOf(mActivity).receiveResult(mScan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    /** The user allows the permission asked for, on the system's permission screen. */
    private void grant(String permission) {
        // The permission request appears as an activity started for a result; its first name must
        // be the one expected.
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        assertEquals(permission, names[0]);
        shadowOf(mActivity.getApplication()).grantPermissions(permission);
        // The result sends the names back with PERMISSION_GRANTED in the same order.
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
    }

    private void clickSave() {
        // The button ignores a click within a second of the screen's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Save is clicked only after the two idle seconds, so the click counts.
        mActivity.findViewById(R.id.save_lead).performClick();
        idle();
    }

    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the work that the dialog button queued.
        idle();
    }

    /** Runs the download the screen started, as its service does. */
    private void download() {
        // Asserts that the screen started the EventContentManager service, then runs
        // ContentManager.updateAll in its place.
        assertEquals(EventContentManager.class.getName(), shadowOf(mActivity).getNextStartedService().getComponent().getClassName());
        new ContentManager(EVENT).updateAll();
        idle();
    }

    /** Waits for the backend's answers. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms while running main-looper work, and fails after 500 tries, about ten
        // seconds.
        for (int wait = 0; !condition.call(); wait++) {
            assertTrue("no answer in time", wait < 500);
            Thread.sleep(20);
            idle();
        }
    }

    private Fragment content() {
        // The fragment in content_frame is the screen currently shown.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView listView() {
        return content().getView().findViewById(R.id.list);
    }

    private EditText field(int id) {
        return mActivity.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return mActivity.getString(id);
    }

    private static Cursor row(String sql, String... args) {
        // Fails the test if the query finds no row; the cursor is left open on the first row.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, args);
        assertTrue(sql, cursor.moveToFirst());
        return cursor;
    }

    private static int count(String sql) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);
        int count = cursor.getCount();
        // Closed here, since only the count is returned.
        cursor.close();
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
