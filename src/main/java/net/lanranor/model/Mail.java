package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.database.AppgradeDatabase;

/**
 * A row of table mail: a message, a meeting invitation or a meeting response. A thread is a parent
 * mail (parent 0) and its replies. Dates are stored in seconds; the getters give milliseconds.
 */
public class Mail extends Entity {

    private String mType = "";
    private String mName;
    private String mInfo;
    private String mLocal;
    private long mCreatedDate;
    private long mStartDate;
    private long mEndDate;
    private long mFrom;
    private int mStatus;
    private long mParent;
    private Person mFromPerson;
    private Map<String, List<Person>> mPersons;

    /**
     * No mail (id 0).
     */
    public Mail() {
        super("mail", 0);
    }

    public Mail(Cursor cursor) {
        super("mail", cursor.getLong(cursor.getColumnIndex("_id")));
        mType = cursor.getString(cursor.getColumnIndex("type"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mInfo = cursor.getString(cursor.getColumnIndex("info"));
        mLocal = cursor.getString(cursor.getColumnIndex("local"));
        mCreatedDate = cursor.getLong(cursor.getColumnIndex("createddate"));
        mStartDate = cursor.getLong(cursor.getColumnIndex("startdate"));
        mEndDate = cursor.getLong(cursor.getColumnIndex("enddate"));
        mFrom = cursor.getLong(cursor.getColumnIndex("from_person"));
        mStatus = cursor.getInt(cursor.getColumnIndex("status"));
        mParent = cursor.getLong(cursor.getColumnIndex("parent"));
    }

    /**
     * The parent mail and its replies, oldest first.
     */
    public static List<Mail> retrieveThread(long parentId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMailsByParentId(parentId);
        List<Mail> mails = new ArrayList<>();
        while (cursor.moveToNext()) {
            mails.add(new Mail(cursor));
        }
        cursor.close();
        return mails;
    }

    /**
     * Everyone in the thread, the user included.
     */
    public static long[] retrievePersonsIdInThread(long parentId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonIdByThreadId(parentId);
        long[] ids = new long[cursor.getCount()];
        while (cursor.moveToNext()) {
            ids[cursor.getPosition()] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }

    /**
     * The names of the others in the thread, by name.
     */
    public static List<String> retrievePersonsNameInThread(long parentId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonByThreadId(parentId);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /**
     * The stored mail; an empty one (id 0) when none.
     */
    public static Mail retrieveData(long mailId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveEntityById("mail", mailId);
        Mail mail = cursor.moveToFirst() ? new Mail(cursor) : new Mail();
        cursor.close();
        return mail;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getInfo() {
        return mInfo;
    }

    /**
     * The meeting's place, as text.
     */
    public String getLocal() {
        return mLocal;
    }

    public long getCreatedDate() {
        return mCreatedDate * 1000;
    }

    public long getStartDate() {
        return mStartDate * 1000;
    }

    public long getEndDate() {
        return mEndDate * 1000;
    }

    /**
     * The sender's participant id.
     */
    public long getFrom() {
        return mFrom;
    }

    /**
     * The sender; an empty person when not stored.
     */
    public Person getFromPerson() {
        if (mFromPerson == null) {
            List<Person> persons = Person.retrieveByIds(new long[]{mFrom});
            mFromPerson = persons.isEmpty() ? new Person() : persons.get(0);
        }
        return mFromPerson;
    }

    /**
     * 1 confirmed, 2 declined, 3 cancelled.
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * The thread's parent mail; 0 for a parent.
     */
    public long getParent() {
        return mParent;
    }

    /**
     * The people of this mail, sender and user included, under the key "participant".
     */
    public Map<String, List<Person>> getPersons() {
        if (mPersons == null) {
            List<Person> participants = new ArrayList<>();
            Cursor cursor = AppgradeDatabase.getInstance().retrievePersonByMailId(getId());
            while (cursor.moveToNext()) {
                participants.add(new Person(cursor));
            }
            cursor.close();
            mPersons = new HashMap<>();
            mPersons.put("participant", participants);
        }
        return mPersons;
    }
}
