/*
 * Models a collected lead and builds it in two ways. retrieveData loads a stored lead by local id,
 * then its first photo attachment, then its bookmarks keyed by bookmark type. vCardToLead parses
 * scanned badge text line by line into the contact fields, with unescape turning vCard escapes
 * back into plain text. A new Lead starts with entity "lead", id 0, active 1 and type "retrieved";
 * id 0 is also what retrieveData returns for a missing row.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import net.lanranor.database.AppgradeDatabase;

/**
 * A lead the user's team collected: a contact, scanned from a badge or entered by hand. Its photo
 * is stored as an attachment, its rating as a bookmark.
 */
public class Lead extends AsyncEntity {

    private boolean mSynced;
    /**
     * New leads start active; a stored row overwrites this with its active column.
     */
    private int mActive = 1;
    private String mCredentialId;
    private String mScannedInfo;
    private String mName;
    private String mCompanyName;
    private String mJobTitle;
    private String mPhone;
    private String mEmail;
    private String mInfo;
    private String mPhoto;
    private long mPersonId;
    /**
     * The type kept by every lead not read from the database, scanned ones included; a stored row
     * replaces it.
     */
    private String mType = "retrieved";
    private long mFromPerson;
    private long mTeam;
    private long mPubDate;
    /**
     * Final and filled only by retrieveData, so getBookmarks never returns null; a later bookmark
     * of the same type replaces an earlier one.
     */
    private final Map<String, Bookmark> mBookmarks = new HashMap<>();

    public Lead() {
        super("lead", 0);
    }

    /**
     * The stored lead of that local id with its photo (from table attachment) and its bookmarks;
     * a blank lead when there is none.
     */
    public static Lead retrieveData(long localId) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Lead lead = new Lead();
        Cursor cursor = database.retrieveLeadById(localId);
        // An absent row leaves every field at its default, mId included, which stays 0.
        if (cursor.moveToFirst()) {
            lead.mId = localId;
            lead.mRalfId = cursor.getLong(cursor.getColumnIndex("ralf_id"));
            lead.mSynced = cursor.getInt(cursor.getColumnIndex("sync")) == 1;
            lead.mActive = cursor.getInt(cursor.getColumnIndex("active"));
            lead.mCredentialId = cursor.getString(cursor.getColumnIndex("credential_id"));
            lead.mScannedInfo = cursor.getString(cursor.getColumnIndex("scanned_info"));
            lead.mName = cursor.getString(cursor.getColumnIndex("name"));
            lead.mCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
            lead.mJobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
            lead.mPhone = cursor.getString(cursor.getColumnIndex("phone"));
            lead.mEmail = cursor.getString(cursor.getColumnIndex("email"));
            lead.mInfo = cursor.getString(cursor.getColumnIndex("info"));
            lead.mPersonId = cursor.getLong(cursor.getColumnIndex("person_id"));
            lead.mType = cursor.getString(cursor.getColumnIndex("type"));
            lead.mFromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
            lead.mTeam = cursor.getLong(cursor.getColumnIndex("team"));
            lead.mPubDate = cursor.getLong(cursor.getColumnIndex("pub_date"));
        }
        cursor.close();
        // With no row mId is still 0, so the blank lead returns before the attachment and bookmark
        // queries run.
        if (lead.mId == 0) {
            return lead;
        }

        // Attachments are looked up by the entity name "lead" and the local id; only the first
        // row's source becomes the photo.
        Cursor photo = database.retrieveAttachByEntityId(lead.getEntity(), localId);
        if (photo.moveToFirst()) {
            lead.mPhoto = photo.getString(photo.getColumnIndex("source"));
        }
        photo.close();

        Cursor bookmarks = database.retrieveBookmarkByAsyncEntityId(lead);
        while (bookmarks.moveToNext()) {
            Bookmark bookmark = new Bookmark(bookmarks);
            lead.mBookmarks.put(bookmark.getType(), bookmark);
        }
        bookmarks.close();
        return lead;
    }

    /**
     * A lead from a scanned badge. A vCard gives the name (FN, else N), organisation, title,
     * phone, e-mail, note and the credential id (UID); any other text gives a lead with only the
     * scanned text, which is always kept.
     */
    public static Lead vCardToLead(String text) {
        Lead lead = new Lead();
        lead.mScannedInfo = text;
        // Null or non-vCard text returns a lead holding only the scanned text, null included.
        // Leading whitespace and letter case do not matter, so " begin:vcard" is accepted.
        if (text == null || !text.trim().toUpperCase().startsWith("BEGIN:VCARD")) {
            return lead;
        }
        // Kept apart so that N is used only when no non-empty FN appears, whichever of the two
        // comes first.
        String structuredName = null;
        // Folded lines (a line break followed by a space or tab) continue the previous line.
        for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            // Only the first colon splits, so a value may itself contain colons; lines with no
            // colon, such as blank ones, are skipped.
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // "item1.TEL;TYPE=WORK" gives TEL.
            String name = line.substring(0, colon).split(";")[0].toUpperCase();
            // Drops a group prefix such as "item1."; with no dot, lastIndexOf gives -1 and the
            // whole name stays.
            name = name.substring(name.lastIndexOf('.') + 1);
            String value = line.substring(colon + 1).trim();
            switch (name) {
                case "FN":
                    lead.mName = unescape(value);
                    break;
                case "N":
                    // Family;Given;Additional;Prefix;Suffix gives "Given Family".
                    String[] parts = value.split(";", -1);
                    // Example: "Doe;Jane;;;" splits, thanks to limit -1, into five parts and gives
                    // "Jane Doe"; "Doe" alone gives " Doe", trimmed to "Doe".
                    structuredName = (unescape(parts.length > 1 ? parts[1] : "") + " " + unescape(parts[0])).trim();
                    break;
                case "ORG":
                    // Keeps only the text before the first semicolon, so "Org;Unit" gives "Org".
                    lead.mCompanyName = unescape(value.split(";")[0]);
                    break;
                case "TITLE":
                    lead.mJobTitle = unescape(value);
                    break;
                case "TEL":
                    // The first TEL wins and later ones leave mPhone unchanged; EMAIL below works
                    // the same way.
                    lead.mPhone = lead.mPhone == null ? unescape(value) : lead.mPhone;
                    break;
                case "EMAIL":
                    lead.mEmail = lead.mEmail == null ? unescape(value) : lead.mEmail;
                    break;
                case "NOTE":
                    lead.mInfo = unescape(value);
                    break;
                case "UID":
                    lead.mCredentialId = unescape(value);
                    break;
            }
        }
        // An FN that is empty after unescaping falls back to the N name, which is itself null when
        // no N line was seen.
        if (lead.mName == null || lead.mName.isEmpty()) {
            lead.mName = structuredName;
        }
        return lead;
    }

    /**
     * A backslash followed by n or N becomes a line break, and a backslash before a comma,
     * semicolon or backslash is dropped. So "a\,b" gives "a,b" and "one\ntwo" gives two lines.
     */
    private static String unescape(String value) {
        return value.replace("\\n", "\n").replace("\\N", "\n").replaceAll("\\\\([,;\\\\])", "$1");
    }

    public void setId(long id) {
        mId = id;
    }

    public void setRalfId(long ralfId) {
        mRalfId = ralfId;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public void setSynced(boolean synced) {
        mSynced = synced;
    }

    public int getActive() {
        return mActive;
    }

    public String getCredentialId() {
        return mCredentialId;
    }

    public String getScannedInfo() {
        return mScannedInfo;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public void setJobTitle(String jobTitle) {
        mJobTitle = jobTitle;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public long getPersonId() {
        return mPersonId;
    }

    public void setPersonId(long personId) {
        mPersonId = personId;
    }

    public String getType() {
        return mType;
    }

    public long getFromPerson() {
        return mFromPerson;
    }

    public void setFromPerson(long fromPerson) {
        mFromPerson = fromPerson;
    }

    public long getTeam() {
        return mTeam;
    }

    public void setTeam(long team) {
        mTeam = team;
    }

    public long getPubDate() {
        return mPubDate;
    }

    public void setPubDate(long pubDate) {
        mPubDate = pubDate;
    }

    /**
     * By bookmark type; never null.
     */
    public Map<String, Bookmark> getBookmarks() {
        // Returns the map itself, not a copy, so changes made by the caller show in this lead.
        return mBookmarks;
    }
}
