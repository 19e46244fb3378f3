/*
 * Exercises MainActivity's mail screens on top of MailTestCase's seeding and launch helpers. It
 * covers the inbox list and refreshing it through UpdateMailManager, picking recipients in
 * EntityListActivity and sending a new message. It also covers reading a thread with its reply and
 * detail screens, and opening a thread from a push's extras. Most tests seed mail rows, call
 * openInbox or openThread, then read texts from the content fragment's views. Network answers are
 * awaited by polling, and the no-connection paths are checked after offline(). The static helpers
 * layoutListeners and find, shared with other tests, read a view's layout listeners by reflection
 * and search a view tree by type.
 */
package net.lanranor.appgrade.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.contentmanager.UpdateMailManager;

public class MailJobsTest extends MailTestCase {

    @Test
    public void theDrawerOpensTheInbox() {
        mail(10, 0, "meeting", "Lunch", 22, T, 21, 22, 23);
        mail(20, 0, "message", "Hello", 21, T - 86400, 21, 22);
        // Only mail 20 is marked read, so the meeting row is expected bold and the message row
        // plain.
        read(20, T);
        tapDrawerEntry(launch(), 1);

        assertTrue(content() instanceof MailFragment);
        ListView rows = (ListView) inbox().findViewById(R.id.list);
        // Rows are expected in order: the meeting, then the older message.
        View meeting = rows.getChildAt(0);
        View message = rows.getChildAt(1);
        assertEquals("Meeting: Lunch", text(meeting, R.id.mail_name));
        // The meeting lists one person's name and adds " +1" for the other invitee besides the
        // user.
        assertTrue(text(meeting, R.id.mail_participant_name).endsWith(" +1"));
        assertEquals("14/11", text(meeting, R.id.mail_updated_time));
        assertEquals(R.drawable.inbox_meeting, shadowOf(((ImageView) meeting.findViewById(R.id.mail_type_image)).getDrawable()).getCreatedFromResId());
        assertTrue(bold(meeting));
        assertEquals("Hello", text(message, R.id.mail_name));
        assertEquals("Diego Ramos", text(message, R.id.mail_participant_name));
        assertFalse(bold(message));
    }

    @Test
    public void anEmptyInboxSaysSo() {
        View inbox = openInbox();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(string(R.string.list_empty_title), text(inbox, R.id.empty_title));
    }

    @Test
    public void refreshDownloadsNewMailsOnlineOnly() throws Exception {
        openInbox();
        // Consumes the download the launch itself started, so the next started service is the
        // refresh's.
        shadowOf(mActivity).getNextStartedService(); // the launch's download
        shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
        assertEquals(string(R.string.updating), ShadowToast.getTextOfLatestToast());
        Intent update = shadowOf(mActivity).getNextStartedService();
        // The started service is not run for the test, so its intent is handed to a service built
        // by hand and run once.
        Robolectric.buildIntentService(UpdateMailManager.class, update).create().startCommand(0, 1);
        await(() -> string(R.string.mail_up_to_date).equals(ShadowToast.getTextOfLatestToast()));
        ListView rows = (ListView) inbox().findViewById(R.id.list);
        assertEquals(2, rows.getCount()); // the seed's threads of Carla
        assertEquals("Meeting: Scanner demo", text(rows.getChildAt(0), R.id.mail_name));
        // A reload closes the cursor it replaces, and each row's layout listener goes once run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The cursor and the listener count are taken before the broadcast, so the reload can be
        // checked against them.
        Cursor shown = ((CursorAdapter) rows.getAdapter()).getCursor();
        int listeners = layoutListeners(rows);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("update_mail_broadcast"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown.isClosed());
        assertEquals(listeners, layoutListeners(rows));

        offline();
        shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
        assertEquals(string(R.string.no_connection_alt), ShadowToast.getTextOfLatestToast());
        // Offline, the refresh only shows a toast and starts no service.
        assertNull(shadowOf(mActivity).getNextStartedService());
    }

    @Test
    public void plusPicksTheRecipientsOfANewMessage() {
        openInbox();
        ((ViewGroup) view(R.id.pager).getParent()).getChildAt(1).performClick(); // the screen's +, beside its tabs' own
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(EntityListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("message", started.intent.getStringExtra("ENTITY_TYPE"));

        // The picker is built from the intent the main activity started for a result.
        EntityListActivity picker = MailRulesTest.picker(started);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_entity_list);
        assertEquals(2, list.getAdapter().getItemCount()); // Carla, the user, is not offered
        picker.findViewById(R.id.menu_search).performClick(); // the search icon
        SearchView search = find(picker.getWindow().getDecorView(), SearchView.class); // in the action bar
        search.setIconified(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(picker.findViewById(R.id.menu_apply).getWidth() > 0); // Apply keeps its room beside the open field
        search.setQuery("Eli", false);
        // "Eli" matches Élise Martin, so the search ignores the accent; Diego Ramos is filtered
        // out.
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        idle();
        list.getChildAt(0).performClick(); // Diego
        list.getChildAt(1).performClick(); // Élise
        list.getChildAt(1).performClick(); // Élise again: left out
        // Tapping Élise twice leaves her out again, so only Diego is named.
        assertEquals("Diego Ramos", text(picker.getWindow().getDecorView(), R.id.entity_selected_names));
        shadowOf(picker).clickMenuItem(R.id.menu_apply);
        // The result lists the picked participant, 22, followed by the user, 21.
        assertArrayEquals(new long[]{22, 21}, shadowOf(picker).getResultIntent().getLongArrayExtra("PARTICIPANTS_ID"));

        // Hands the picker's result back to the main activity as if the picker had closed.
        shadowOf(mActivity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertTrue(content() instanceof NewMessageFragment);
        assertEquals("Diego Ramos", text(content().getView(), R.id.mail_header_person_list));
        assertEquals(View.VISIBLE, view(R.id.mail_header_add_person).getVisibility());
    }

    @Test
    public void sendOfflineEmptyThenSent() throws Exception {
        openInbox();
        // Opens the new-message form directly with the same ids and names the picker would return.
        mActivity.switchContent(NewMessageFragment.newInstance(new long[]{22, 21}, "Diego Ramos"));
        idle();
        // With empty fields, send only shows a toast.
        click(R.id.message_send_button);
        assertEquals(string(R.string.mail_send_empty), ShadowToast.getTextOfLatestToast());
        // Back from another app, the send button still follows the fields.
        mController.pause().stop().restart().resume();
        ((EditText) view(R.id.message_subject_edit_text)).setText("Dinner");
        ((EditText) view(R.id.message_content_edit_text)).setText("At eight?");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(view(R.id.message_send_button).isEnabled());
        // The current network is saved so it can be restored after offline().
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        offline();
        click(R.id.message_send_button);
        assertEquals(string(R.string.mail_send_no_connection), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // Restoring the saved network makes the next send reach the stub.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The answer comes while the user is in another app, and shows on the return.
        view(R.id.message_send_button).performClick();
        // The activity stops before the answer arrives; the awaited mail row shows the answer was
        // stored meanwhile.
        mController.pause().stop();
        await(() -> count("SELECT * FROM mail WHERE name = 'Dinner'") == 1);
        mController.restart().resume();
        idle();
        assertEquals(string(R.string.mail_send), ShadowToast.getTextOfLatestToast());
        // The progress dialog from the send is expected closed once the activity is back.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(content() instanceof MailFragment);
        assertEquals("Dinner", text(((ListView) inbox().findViewById(R.id.list)).getChildAt(0), R.id.mail_name));
        // The stub's sixth mail row holds the sent content.
        assertEquals("At eight?", mBackend.rows(EVENT, "mail").get(5).get("info").getAsString());
    }

    static int layoutListeners(View view) {
        // Reads the ViewTreeObserver's private listener list by reflection and returns its size,
        // so a test can check that a reload adds no layout listeners.
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    static <V> V find(View view, Class<V> type) {
        // Depth-first: the loop never starts when the view itself matches, and a branch's first
        // match ends the search; null if nothing matches.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Opens the first thread of the inbox.
     */
    void openThread() {
        ListView rows = (ListView) openInbox().findViewById(R.id.list);
        // Clicks row 0 with the adapter's id for that row, as a tap on the list would.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        idle();
    }

    @Test
    public void aThreadShowsItsMailsIsReadAndTakesAReply() {
        mail(10, 0, "meeting", "Lunch", 22, T, 21, 22, 23);
        mail(11, 10, "message", "Lunch", 21, T + 60, 21, 22, 23);
        // The thread holds the meeting, Carla's reply and Élise's response, all linked to mail 10.
        mail(12, 10, "meeting_response", "Lunch", 23, T + 120, 21, 22, 23);
        openThread();

        assertTrue(content() instanceof MailThreadFragment);
        assertEquals("Meeting: Lunch", text(content().getView(), R.id.mail_header_person_list_label));
        assertEquals("Diego Ramos, Élise Martin", text(content().getView(), R.id.mail_header_person_list));
        assertEquals("Diego Ramos", text(card(0), R.id.message_person_name));
        assertEquals("Diego Ramos invited you and 1 other people to a meeting", text(card(0), R.id.message_text));
        assertEquals("Carla Dias", text(card(1), R.id.message_person_name));
        assertEquals("Lunch text", text(card(1), R.id.message_text));
        assertEquals("Élise Martin declined the meeting", text(card(2), R.id.meeting_response_text));
        // Opening the thread leaves one read bookmark for the thread's first mail, 10.
        assertEquals(1, count("SELECT * FROM bookmark WHERE type = 'read' AND mode = 'mail' AND link = '10'"));

        click(R.id.mail_fragment_new_message);
        assertTrue(content() instanceof NewMessageFragment);
        assertEquals("Lunch", text(content().getView(), R.id.message_subject_edit_text));
        // A reply keeps the thread's subject and the field is disabled.
        assertFalse(view(R.id.message_subject_edit_text).isEnabled());
        assertEquals("Diego Ramos, Élise Martin", text(content().getView(), R.id.mail_header_person_list));
        mActivity.onBackPressed();
        idle();
        // After going back, the thread's header opens the list of its people.
        click(R.id.mail_header_layout);
        assertTrue(content() instanceof PersonListFragment);
    }

    @Test
    public void aMeetingsCardOpensItsDetail() {
        mail(10, 0, "meeting", "Lunch", 22, T, 21, 22, 23);
        openThread();
        // On a meeting's card, this button opens the meeting's detail screen.
        card(0).findViewById(R.id.text_send_button).performClick();
        idle();

        assertTrue(content() instanceof MailDetailFragment);
        View detail = content().getView();
        assertEquals("Lunch", text(detail, R.id.mail_detail_name));
        assertEquals("14/11/2023 - 10h to 10h30", text(detail, R.id.mail_detail_date));
        assertEquals("Room 1", text(detail, R.id.mail_detail_place));
        assertEquals("Lunch text", text(detail, R.id.mail_detail_info));
        assertEquals("Carla Dias, Diego Ramos, Élise Martin", text(detail, R.id.mail_detail_participants));
    }

    @Test
    public void aPushOpensItsMailsThreadOverTheInbox() {
        mail(10, 0, "message", "Hello", 22, T, 21, 22);
        mail(11, 10, "message", "Hello", 22, T + 60, 21, 22);
        // The push names mail 11, the reply, yet the whole thread of mail 10 opens, with the inbox
        // under it for Back.
        Intent push = new Intent().putExtra(MainActivity.NOTIFICATION_MODE, "mail").putExtra(MainActivity.NOTIFICATION_LINK, "11");
        mActivity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        idle();

        assertTrue(content() instanceof MailThreadFragment);
        // Card 1 is the reply named by the push, shown after the first mail's card.
        assertEquals("Hello text", text(card(1), R.id.message_text));
        mActivity.onBackPressed();
        idle();
        assertTrue(content() instanceof MailFragment);
    }
}
