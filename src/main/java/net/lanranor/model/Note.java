/*
 * Holds a note the user writes, starting at id 0 and active 1; setId gives it its stored id, and
 * the two getters return the photo list and the attachment map themselves, so callers fill them in
 * place.
 */
package net.lanranor.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A note the user wrote, with its photos and the entities it is attached to (mode to ids).
 */
public class Note extends AsyncEntity {

    private String mName;
    private String mInfo;
    private boolean mSynced;
    /**
     * Starts at 1, so a new note counts as active.
     */
    private int mActive = 1;
    private long mPubDate;
    private final List<String> mPhotoArrayList = new ArrayList<>();
    private final HashMap<String, List<Long>> mAssocHashMap = new HashMap<>();

    public Note() {
        super("note", 0);
    }

    /**
     * Replaces the 0 the constructor gave, once the note has its id.
     */
    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public String getInfo() {
        return mInfo;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public int getActive() {
        return mActive;
    }

    public long getPubDate() {
        return mPubDate;
    }

    public List<String> getPhotoArrayList() {
        return mPhotoArrayList;
    }

    public HashMap<String, List<Long>> getAssocHashMap() {
        return mAssocHashMap;
    }
}
