package net.lanranor.contentmanager.callback.put.jsonbody;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.AppgradeDatabase;

/**
 * A person as the backend sends and receives it: the person to register, the person to edit, and
 * the stored row the backend answers with. An edit carries the login of the user who makes it
 * (user_id, password).
 */
public class PersonBody {

    public long _id;
    public String type;
    public String name;
    public String company_name;
    public String job_title;
    public String mail;
    public String photo;
    public Long user_id;
    public String password;

    public PersonBody(String type, String name, String mail) {
        this.type = type;
        this.name = name;
        this.mail = mail;
    }

    /**
     * From a row of table person.
     */
    public PersonBody(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndex("_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        company_name = cursor.getString(cursor.getColumnIndex("company_name"));
        job_title = cursor.getString(cursor.getColumnIndex("job_title"));
        mail = cursor.getString(cursor.getColumnIndex("mail"));
        photo = cursor.getString(cursor.getColumnIndex("photo"));
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the person as the event's row of table person; the row's other columns are kept.
     */
    public void save(String eventSlug) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("company_name", company_name);
        values.put("job_title", job_title);
        values.put("mail", mail);
        values.put("photo", photo);
        String[] key = {String.valueOf(_id), eventSlug};
        AppgradeDatabase.getInstance();
        SQLiteDatabase database = AppgradeDatabase.mSqliteDatabase;
        if (database.update("person", values, "_id = ? AND event_slug = ?", key) == 0) {
            values.put("_id", _id);
            values.put("event_slug", eventSlug);
            database.insert("person", null, values);
        }
    }
}
