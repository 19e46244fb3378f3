/*
 * Checks how scanned text becomes a lead: a vCard's properties are parsed into a Lead's fields,
 * and any other text is kept only as the scanned info. Through NavigationManager.openLead, text
 * that matches an existing lead opens that lead's form, and other text opens a new one. Hidden
 * fields named in the event's meta row hide their cards. The activity tests share launch, which
 * saves a session and a main menu row before building MainActivity, and open, which drains the
 * main looper so the fragment transaction has run before the content frame's LeadFormFragment is
 * read.
 */
package net.lanranor.appgrade.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.lanranor.AppgradeTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

public class LeadRulesTest extends AppgradeTestCase {

    @Test
    public void vCardGivesTheLeadsFields() {
        // Covers a folded line (CRLF then spaces), an escaped comma and \n, a second ORG component
        // after ';', two TEL lines and a grouped EMAIL. The expected values take the first TEL,
        // the first ORG component, the N name given-name first, and a note where unfolding drops
        // the break and one leading space.
        String text = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ruiz;Ana;;;\r\nORG:Acme\\, Inc;Sales\r\nTITLE:CTO\r\n"
                + "TEL;TYPE=CELL:+34 600\r\nTEL;TYPE=WORK:+34 900\r\nitem1.EMAIL;TYPE=INTERNET:ana@acme.com\r\n"
                + "NOTE:Met at the\r\n  booth\\nDay 2\r\nUID:C-42\r\nEND:VCARD\r\n";
        Lead lead = Lead.vCardToLead(text);
        assertEquals("Ana Ruiz", lead.getName());
        assertEquals("Acme, Inc", lead.getCompanyName());
        assertEquals("CTO", lead.getJobTitle());
        assertEquals("+34 600", lead.getPhone());
        assertEquals("ana@acme.com", lead.getEmail());
        assertEquals("Met at the booth\nDay 2", lead.getInfo());
        assertEquals("C-42", lead.getCredentialId());
        // The scanned info is the whole input, unchanged, not only the parsed part.
        assertEquals(text, lead.getScannedInfo());
        assertTrue(lead.getBookmarks().isEmpty());

        // FN wins over N.
        assertEquals("Dr Ana", Lead.vCardToLead("BEGIN:VCARD\nN:Ruiz;Ana\nFN:Dr Ana\nEND:VCARD").getName());

        // Text that is not a vCard still gives a Lead, with only its scanned info set.
        Lead other = Lead.vCardToLead("https://example.org/badge/17");
        assertEquals("https://example.org/badge/17", other.getScannedInfo());
        assertNull(other.getName());
        assertNull(other.getCredentialId());
    }

    @Test
    public void scannedTextOpensItsLeadOrANewOne() {
        MainActivity activity = launch();
        // Lead 9 has team 4 while the session saved in launch carries 3, so C-9 is expected to
        // open a new form holding the text rather than lead 9's id.
        insert("lead", "_id", 8, "event_slug", EVENT, "team", 3, "active", 1, "scanned_info", "C-8");
        insert("lead", "_id", 9, "event_slug", EVENT, "team", 4, "active", 1, "scanned_info", "C-9");

        assertEquals(8, open(activity, "C-8").getLong("leadId"));
        assertEquals("C-9", open(activity, "C-9").getString("leadText"));
        // Empty text still opens the form, but with an empty argument Bundle.
        assertTrue(open(activity, "").isEmpty());
    }

    @Test
    public void hiddenFieldsHideTheirCards() {
        // The row exists before launch and lists every field but the name, so both cards that hold
        // them are expected to be GONE.
        insert("meta", "event_slug", EVENT, "mode", "app", "link", "0", "name", "lead_retrieved_hidden_fields",
                "info", "company_name,job_title,phone,email,info");
        MainActivity activity = launch();
        open(activity, "");
        assertEquals(View.GONE, activity.findViewById(R.id.lead_contact_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lead_about_card).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lead_name).getVisibility());
    }

    private static MainActivity launch() {
        User.saveSession(7, 3, 0);
        insert("menu", "_id", 1, "event_slug", EVENT, "type", "main_menu", "mode", "ongoing", "link", "session", "info", "Schedule", "sort", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted at start, so its first fragment is in place before a
        // test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The arguments of the form the scanner's text opens. */
    private static Bundle open(MainActivity activity, String scannedText) {
        NavigationManager.openLead(activity, scannedText);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if the content frame holds any fragment other than the lead form.
        return ((LeadFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getArguments();
    }
}
