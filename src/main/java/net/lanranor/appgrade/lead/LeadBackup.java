package net.lanranor.appgrade.lead;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;

/**
 * A backup copy of the saved leads on the device's external storage: one vCard file per lead,
 * Documents/leads/<event slug>/lead_<local id>.vcf in the app's folder, replaced when the lead is
 * saved again.
 */
public class LeadBackup {

    /**
     * Written off the UI thread, after the rating saved just before (AsyncTasks run one after
     * another), so the copy holds it too.
     */
    public void save(final Lead lead) {
        final String eventSlug = AppgradeApplication.getCurrentEventSlug();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                write(Lead.retrieveData(lead.getId()), eventSlug);
                return null;
            }
        }.execute();
    }

    /**
     * The file of the lead in the event's backup folder.
     */
    static File file(String eventSlug, long leadId) {
        File folder = new File(AppgradeApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "leads/" + eventSlug);
        return new File(folder, "lead_" + leadId + ".vcf");
    }

    private static void write(Lead lead, String eventSlug) {
        Bookmark rating = lead.getBookmarks().get("rating");
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        line(card, "FN", lead.getName());
        line(card, "ORG", lead.getCompanyName());
        line(card, "TITLE", lead.getJobTitle());
        line(card, "TEL", lead.getPhone());
        line(card, "EMAIL", lead.getEmail());
        line(card, "NOTE", lead.getInfo());
        line(card, "UID", lead.getCredentialId());
        line(card, "PHOTO;VALUE=URI", lead.getPhoto());
        if (rating != null) {
            line(card, "X-RATING", String.valueOf(rating.getValue()));
            line(card, "X-RATING-COMMENT", rating.getInfo());
        }
        card.append("END:VCARD\r\n");

        File file = file(eventSlug, lead.getId());
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(card.toString());
        } catch (IOException e) {
            // No external storage now: the lead itself is stored all the same.
            Log.w("LeadBackup", "No backup of lead " + lead.getId(), e);
        }
    }

    private static void line(StringBuilder card, String name, String value) {
        if (value != null && !value.isEmpty()) {
            card.append(name).append(':').append(value.replace("\\", "\\\\").replace(",", "\\,")
                    .replace(";", "\\;").replace("\n", "\\n")).append("\r\n");
        }
    }
}
