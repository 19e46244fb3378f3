/*
 * Holds one bookmark row. It is built either from mode, link and type for a new bookmark, or from
 * a cursor positioned on a bookmark row, which copies each column into a field. Every field except
 * the backend id, external id, name, mode and type has a setter, so callers fill or change the
 * rest before storing it.
 */
package net.lanranor.model;

import android.database.Cursor;

/**
 * A row of table bookmark: an action (rating, read, favorite, recommendation ...) of a person on
 * an entity, named by its mode (table) and link (id).
 */
public class Bookmark {

    private long mId;
    private long mRalfId;
    private String mExtId;
    private int mActive;
    private String mName;
    private String mInfo;
    private long mValue;
    private String mMode;
    private String mLink;
    private long mTempLink;
    /**
     * The type is the key under which Lead keeps its bookmarks, so a lead holds one bookmark per
     * type.
     */
    private String mType;
    private boolean mSynced;
    private long mLastUpdate;
    private long mFromPerson;
    private long mPubDate;

    /**
     * All other fields keep Java defaults: ids and times 0, texts null, not synced, and active 0.
     */
    public Bookmark(String mode, String link, String type) {
        mMode = mode;
        mLink = link;
        mType = type;
    }

    /**
     * From a row of table bookmark.
     */
    public Bookmark(Cursor cursor) {
        // Reads only the current row; the caller moves and closes the cursor, as Lead.retrieveData
        // does.
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mRalfId = cursor.getLong(cursor.getColumnIndex("ralf_id"));
        mExtId = cursor.getString(cursor.getColumnIndex("ext_id"));
        mActive = cursor.getInt(cursor.getColumnIndex("active"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mInfo = cursor.getString(cursor.getColumnIndex("info"));
        mValue = cursor.getLong(cursor.getColumnIndex("value"));
        mMode = cursor.getString(cursor.getColumnIndex("mode"));
        mLink = cursor.getString(cursor.getColumnIndex("link"));
        mTempLink = cursor.getLong(cursor.getColumnIndex("temp_link"));
        mType = cursor.getString(cursor.getColumnIndex("type"));
        // Only the value 1 means synced; 0 or any other value reads as false.
        mSynced = cursor.getInt(cursor.getColumnIndex("sync")) == 1;
        // A NULL in one of these long columns reads as 0 through getLong, and a NULL text column
        // as null through getString.
        mLastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
        mFromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
        mPubDate = cursor.getLong(cursor.getColumnIndex("pub_date"));
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getRalfId() {
        return mRalfId;
    }

    public String getExtId() {
        return mExtId;
    }

    public int getActive() {
        return mActive;
    }

    public void setActive(int active) {
        mActive = active;
    }

    public String getName() {
        return mName;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public long getValue() {
        return mValue;
    }

    public void setValue(long value) {
        mValue = value;
    }

    public String getMode() {
        return mMode;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public long getTempLink() {
        return mTempLink;
    }

    public void setTempLink(long tempLink) {
        mTempLink = tempLink;
    }

    public String getType() {
        return mType;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public void setSynced(boolean synced) {
        mSynced = synced;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        mLastUpdate = lastUpdate;
    }

    public long getFromPerson() {
        return mFromPerson;
    }

    public void setFromPerson(long fromPerson) {
        mFromPerson = fromPerson;
    }

    public long getPubDate() {
        return mPubDate;
    }

    public void setPubDate(long pubDate) {
        mPubDate = pubDate;
    }
}
