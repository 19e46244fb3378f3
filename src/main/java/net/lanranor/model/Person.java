package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * A person of the event (participant, speaker ...), from table person.
 */
public class Person {

    private long mId;
    private String mName;
    private String mCompanyName;
    private String mJobTitle;
    private String mPhone;
    private String mMail;
    private String mInfo;
    private String mPhoto;
    private final List<Category> mCategory = new ArrayList<>();

    public Person() {
        mCategory.add(new Category("", ""));
    }

    /**
     * From a row of table person; its category is read from category_name and category_color when
     * the query has them.
     */
    public Person(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
        mJobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
        mPhone = cursor.getString(cursor.getColumnIndex("phone"));
        mMail = cursor.getString(cursor.getColumnIndex("mail"));
        mInfo = cursor.getString(cursor.getColumnIndex("info"));
        mPhoto = cursor.getString(cursor.getColumnIndex("photo"));
        int categoryName = cursor.getColumnIndex("category_name");
        int categoryColor = cursor.getColumnIndex("category_color");
        mCategory.add(categoryName < 0 ? new Category("", "")
                : new Category(cursor.getString(categoryName), cursor.getString(categoryColor)));
    }

    /**
     * The logged-in user's person; an empty one (id 0) when none is stored.
     */
    public static Person retrieveMyData() {
        return first(AppgradeDatabase.getInstance().retrievePersonById(User.getParticipantId()));
    }

    /**
     * The person with that badge credential; an empty one (id 0) when none.
     */
    public static Person retrieveByCredentialId(String credentialId) {
        return first(AppgradeDatabase.getInstance().retrievePersonByCredentialId(credentialId));
    }

    public static List<Person> retrieveByIds(long[] ids) {
        return all(AppgradeDatabase.getInstance().retrieveAllPersonsById(ids));
    }

    /**
     * The participants one may write to, the user left out.
     */
    public static List<Person> retrieveAllParticipants(String search) {
        return all(AppgradeDatabase.getInstance().retrieveAllParticipants(search));
    }

    private static Person first(Cursor cursor) {
        Person person = cursor.moveToFirst() ? new Person(cursor) : new Person();
        cursor.close();
        return person;
    }

    private static List<Person> all(Cursor cursor) {
        List<Person> persons = new ArrayList<>();
        while (cursor.moveToNext()) {
            persons.add(new Person(cursor));
        }
        cursor.close();
        return persons;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getMail() {
        return mMail;
    }

    public String getInfo() {
        return mInfo;
    }

    public String getPhoto() {
        return mPhoto;
    }

    /**
     * Never empty: the first category drives the person's tag.
     */
    public List<Category> getCategory() {
        return mCategory;
    }
}
