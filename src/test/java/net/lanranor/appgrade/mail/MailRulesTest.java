/*
 * Robolectric tests of the mail screens' rules, built on the base class's seeded people, drawer
 * entries and local EventBackend. Each test stores rows with the insert, mail and read helpers,
 * launches MainActivity and drives the compose, inbox or thread screen, then checks views, result
 * intents and stored rows. compose puts a new-message fragment in the content frame and idles the
 * main looper, so the screen is laid out before any click. picker builds the recipient list
 * activity from the intent that the compose screen started for a result, so one started intent can
 * be replayed after the stored rules change.
 */
package net.lanranor.appgrade.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.lanranor.R;
import net.lanranor.navigationmanager.NavigationManager;

public class MailRulesTest extends MailTestCase {

    /**
     * A parent of 0 starts a new thread with an empty subject; any other parent is treated as a
     * reply with the subject "Lunch", which aReplyKeepsItsRecipients expects to lock the
     * recipients.
     */
    void compose(long[] ids, String names, long parent) {
        launch();
        mActivity.switchContent(NewMessageFragment.newInstance(ids, names, parent, parent == 0 ? "" : "Lunch"));
        idle();
    }

    /**
     * The recipient picker started for a result, with its action bar's menu.
     */
    static EntityListActivity picker(ShadowActivity.IntentForResult started) {
        EntityListActivity picker = Robolectric.buildActivity(EntityListActivity.class, started.intent).setup().get();
        // Advances the main looper's clock by 100 ms while running queued work, so posts delayed
        // up to that long run before the caller reads rows or menu items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return picker;
    }

    @Test
    public void recipientLists() {
        // A participant of two categories is offered once.
        insert("category", "_id", 1, "event_slug", EVENT, "name", "VIP", "color", "#8E7CC3");
        insert("category", "_id", 2, "event_slug", EVENT, "name", "Press", "color", "#3D85C6");
        insert("categoryRelation", "event_slug", EVENT, "category_id", 1, "mode", "person", "link", 22);
        insert("categoryRelation", "event_slug", EVENT, "category_id", 2, "mode", "person", "link", 22);
        insert("category", "_id", 3, "event_slug", EVENT, "name", "Staff", "color", "#6AA84F");
        // Élise (23) is in Staff only; Carla (21), the user, has no category row.
        insert("categoryRelation", "event_slug", EVENT, "category_id", 3, "mode", "person", "link", 23);
        // The compose screen's recipients come back with the user once.
        compose(new long[]{22, 21}, "Diego Ramos", 0);
        click(R.id.mail_header_person_list);
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        EntityListActivity picker = picker(started);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_entity_list);
        // Two rows although 22 has two category links; row 1 carries Staff's colour, so it is 23.
        assertEquals(2, list.getAdapter().getItemCount());
        // Each row's tag keeps its own category's colour.
        assertNotEquals(tagColor(list.getChildAt(0)), tagColor(list.getChildAt(1)));
        // The expected value is #6AA84F with a full alpha byte added, the form the tag's colour is
        // returned in.
        assertEquals(0xFF6AA84F, tagColor(list.getChildAt(1)));
        shadowOf(picker).clickMenuItem(R.id.menu_apply);
        // Applying without changes returns the preselected ids in their given order, with the user
        // 21 present once.
        assertArrayEquals(new long[]{22, 21}, shadowOf(picker).getResultIntent().getLongArrayExtra("PARTICIPANTS_ID"));

        // With message_group_disable one tap picks and closes, and recipients cannot be changed.
        insert("meta", "event_slug", EVENT, "mode", "app", "link", "0", "name", "message_group_disable", "info", "1");
        // The same started intent builds a fresh picker, which now reads the meta row.
        picker = picker(started);
        ((RecyclerView) picker.findViewById(R.id.recycler_entity_list)).getChildAt(1).performClick();
        // One tap on row 1 (23) finishes the picker without using the apply menu.
        assertTrue(picker.isFinishing());
        // The tapped id goes between the other recipient and the user: 22, then 23, then 21.
        assertArrayEquals(new long[]{22, 23, 21}, shadowOf(picker).getResultIntent().getLongArrayExtra("PARTICIPANTS_ID"));
        // A new compose screen is needed so it reads the rule stored above.
        compose(new long[]{22, 21}, "Diego Ramos", 0);
        assertEquals(View.GONE, view(R.id.mail_header_add_person).getVisibility());
        click(R.id.mail_header_person_list);
        // No picker was started for a result, so the shadow has none to return.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    /**
     * Reads the fill of the tag's GradientDrawable background; getColor gives a ColorStateList,
     * and its default colour is the plain fill.
     */
    static int tagColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.tag).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aReplyKeepsItsRecipients() {
        compose(new long[]{22, 21}, "Diego Ramos", 10);
        assertEquals(View.GONE, view(R.id.mail_header_add_person).getVisibility());
        click(R.id.mail_header_person_list);
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void theLatestReadMarkWinsAndALaterUpdateIsUnread() {
        // Mail 10 was updated at T; the later of its two read marks, T + 60, comes after that
        // update, so the row reads as read.
        mail(10, 0, "message", "Read", 22, T, 21, 22);
        read(10, T - 60); // an older read bookmark beside the latest one
        read(10, T + 60);
        // Mail 20 was updated at T - 10 but read at T - 60, before the update, so it stays unread.
        mail(20, 0, "message", "Updated since read", 22, T - 10, 21, 22);
        read(20, T - 60);
        // The asserts take row 0 as mail 10 (time T) and row 1 as mail 20 (T - 10).
        ListView rows = (ListView) openInbox().findViewById(R.id.list);

        assertFalse(bold(rows.getChildAt(0)));
        assertTrue(bold(rows.getChildAt(1)));
    }

    /**
     * Reuses the running activity when there is one, so several threads can be opened in one test.
     */
    void openThread(long id) {
        if (mActivity == null) {
            launch();
        }
        NavigationManager.open(mActivity, "mail", String.valueOf(id));
        idle();
    }

    @Test
    public void threadWording() {
        mail(10, 0, "meeting", "Coffee", 21, T, 21, 22);
        // The mail helper stores a meeting_response with status 2, which the thread words as a
        // decline.
        mail(11, 10, "meeting_response", "Coffee", 22, T + 60, 21, 22);
        openThread(10);
        // Sender 21 is the user, hence "You"; 22 is the one other person and is named.
        assertEquals("You invited Diego Ramos to a meeting", text(card(0), R.id.message_text));
        assertEquals("Diego Ramos declined the meeting", text(card(1), R.id.meeting_response_text));

        mail(20, 0, "meeting", "Panel", 21, T, 21, 22, 23);
        openThread(20);
        // Two people besides the user give exactly this wording.
        assertEquals("You invited one person and 1 other people to a meeting", text(card(0), R.id.message_text));

        // A message thread has no meeting prefix; one with nobody else stored opens too.
        mail(30, 0, "message", "Note to self", 21, T, 21);
        openThread(30);
        // The header shows the subject without a meeting prefix, and the person list is empty
        // because 21, the only person on the mail, is the user.
        assertEquals("Note to self", text(content().getView(), R.id.mail_header_person_list_label));
        assertEquals("", text(content().getView(), R.id.mail_header_person_list));
    }

    @Test
    public void sendErrorsShowTheirDialog() throws Exception {
        // Id 99 has no person row, so the backend rejects it and the dialog shows the backend's
        // message.
        compose(new long[]{99, 21}, "Nobody", 0);
        ((EditText) view(R.id.message_subject_edit_text)).setText("Hi");
        ((EditText) view(R.id.message_content_edit_text)).setText("Anyone?");
        click(R.id.message_send_button);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Unknown recipient: 99", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // Sends the next request to port 1 on loopback, where the connection is expected to fail
        // and the generic send-error text is shown.
        System.setProperty("appgrade.backend.url", "http://127.0.0.1:1/");
        // Clears the remembered dialog so await waits for the new one instead of matching the
        // first dialog again.
        ShadowDialog.reset();
        click(R.id.message_send_button);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(string(R.string.mail_send_error_content), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Neither failure leaves the compose screen or stores a mail row.
        assertTrue(content() instanceof NewMessageFragment);
        assertEquals(0, count("SELECT * FROM mail"));
    }
}
