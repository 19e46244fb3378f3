package net.lanranor.contentmanager;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonObject;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the leads the user's team collects, on the device and on the backend.
 */
public class LeadManager {

    /**
     * The columns of a lead the backend keeps.
     */
    private static final String[] COLUMNS = {"type", "team", "from_person", "person_id", "credential_id",
            "scanned_info", "name", "company_name", "job_title", "phone", "email", "info", "active", "pub_date"};

    /**
     * Stores the lead: a new one (id 0) is created for the user's team and gets its local id, an
     * existing one is updated. It is then sent to the backend.
     */
    public static void save(Lead lead) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        lead.setSynced(false);
        if (lead.getId() == 0) {
            lead.setTeam(User.getTeamId());
            lead.setFromPerson(User.getParticipantId());
            lead.setPubDate(System.currentTimeMillis() / 1000);
            database.createLead(lead);
        } else {
            database.updateLead(lead);
        }
        send(lead);
    }

    /**
     * The backend's id becomes the lead's ralf_id and the lead counts as synced; its bookmarks are
     * then linked to that id and sent. Unsent, it stays unsynced for User.syncData.
     */
    public static void send(final Lead lead) {
        JsonObject body = new JsonObject();
        if (lead.getRalfId() != 0) {
            body.addProperty("_id", lead.getRalfId());
        }
        Cursor row = AppgradeDatabase.getInstance().retrieveLeadById(lead.getId());
        row.moveToFirst();
        for (String column : COLUMNS) {
            body.addProperty(column, row.getString(row.getColumnIndex(column)));
        }
        row.close();

        RequestParams params = new RequestParams(RestManager.createRalfClient(
                RestManager.getEventUrl(AppgradeApplication.getCurrentEventSlug()), 60), true);
        params.request.sendLead(body, params.source, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject stored, Response response) {
                // Under the bookmarks' lock: a rating saved meanwhile is either linked here or
                // sees the id itself.
                synchronized (BookmarkManager.class) {
                    lead.setRalfId(stored.get("_id").getAsLong());
                    lead.setSynced(true);
                    ContentValues values = new ContentValues();
                    values.put("ralf_id", lead.getRalfId());
                    values.put("sync", 1);
                    AppgradeDatabase.mSqliteDatabase.update("lead", values, "_id = ?", new String[]{String.valueOf(lead.getId())});
                    BookmarkManager.sendLinked(lead);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // It stays unsynced (sync = 0).
            }
        });
    }
}
