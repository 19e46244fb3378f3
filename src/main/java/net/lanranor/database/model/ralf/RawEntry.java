/*
 * Holds one entry for table entry: manageEntries turns a list of them into JSON with Gson, under
 * these serialized names, and manageRows then stores each in the event's row with the same _id.
 */
package net.lanranor.database.model.ralf;

import com.google.gson.annotations.SerializedName;

/**
 * An entry (table entry) as the backend gives it; field names are its columns.
 */
public class RawEntry {

    @SerializedName("_id")
    private long mId;
    @SerializedName("type")
    private String mType;
    @SerializedName("info")
    private String mInfo;
    @SerializedName("pub_date")
    private long mPubDate;
    @SerializedName("pin_date")
    private long mPinDate;
    /**
     * An active of 0 makes manageRows delete the entry's row instead of storing it, unless table
     * entry has an active column.
     */
    @SerializedName("active")
    private int mActive;

    public void setId(long id) {
        mId = id;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public void setPubDate(long pubDate) {
        mPubDate = pubDate;
    }

    public void setPinDate(long pinDate) {
        mPinDate = pinDate;
    }

    public void setActive(int active) {
        mActive = active;
    }
}
