package net.lanranor.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A lead the user's team collected: a contact, scanned from a badge or entered by hand. Its photo
 * is stored as an attachment, its rating as a bookmark.
 */
public class Lead extends AsyncEntity {

    private boolean mSynced;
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
    private String mType = "retrieved";
    private long mFromPerson;
    private long mTeam;
    private long mPubDate;
    private final Map<String, Bookmark> mBookmarks = new HashMap<>();

    public Lead() {
        super("lead", 0);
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

    public void setCredentialId(String credentialId) {
        mCredentialId = credentialId;
    }

    public String getScannedInfo() {
        return mScannedInfo;
    }

    public void setScannedInfo(String scannedInfo) {
        mScannedInfo = scannedInfo;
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
        return mBookmarks;
    }
}
