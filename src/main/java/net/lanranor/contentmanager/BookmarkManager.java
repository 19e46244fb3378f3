package net.lanranor.contentmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The user's actions on entities (rating, read …), kept as bookmarks.
 */
public class BookmarkManager {

    /**
     * Creates, or updates, off the UI thread, the entity's bookmark of that type, and sends it. An
     * entity made on the device is linked by its local id until the backend gives it one; its
     * bookmarks are sent then (sendLinked).
     */
    public static void saveActionAsync(final Entity entity, final String type, final String info, final long value, final int active) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                saveAction(entity, type, info, value, active);
                return null;
            }
        }.execute();
    }

    static synchronized Bookmark saveAction(Entity entity, String type, String info, long value, int active) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Cursor cursor = entity instanceof AsyncEntity
                ? database.retrieveBookmarkByAsyncEntityId((AsyncEntity) entity)
                : database.retrieveBookmarkByEntityId(entity);
        Bookmark bookmark = null;
        while (bookmark == null && cursor.moveToNext()) {
            if (type.equals(cursor.getString(cursor.getColumnIndex("type")))) {
                bookmark = new Bookmark(cursor);
            }
        }
        cursor.close();

        if (bookmark == null) {
            bookmark = new Bookmark(entity.getEntity(), String.valueOf(entity.getId()), type);
            if (entity instanceof AsyncEntity) {
                bookmark.setLink(String.valueOf(((AsyncEntity) entity).getRalfId()));
                bookmark.setTempLink(entity.getId());
            }
        }
        long now = System.currentTimeMillis() / 1000;
        bookmark.setInfo(info);
        bookmark.setValue(value);
        bookmark.setActive(active);
        bookmark.setFromPerson(User.getParticipantId());
        bookmark.setPubDate(now);
        bookmark.setLastUpdate(now);
        bookmark.setSynced(false);

        if (bookmark.getId() == 0) {
            bookmark.setId(database.createBookmark(bookmark));
        } else {
            database.updateBookmark(bookmark);
        }
        if (!(entity instanceof AsyncEntity) || ((AsyncEntity) entity).getRalfId() != 0) {
            send(Collections.singletonList(bookmark));
        }
        return bookmark;
    }

    /**
     * The backend now holds the entity made on the device (it has a ralf id): its bookmarks are
     * linked to that id and sent.
     */
    static synchronized void sendLinked(AsyncEntity entity) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Cursor cursor = database.retrieveBookmarkByAsyncEntityId(entity);
        List<Bookmark> linked = new ArrayList<>();
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark(cursor);
            bookmark.setLink(String.valueOf(entity.getRalfId()));
            database.updateBookmark(bookmark);
            linked.add(bookmark);
        }
        cursor.close();
        if (!linked.isEmpty()) {
            send(linked);
        }
    }

    /**
     * Sends the bookmarks to the backend in one request, each as a change of the one it holds once
     * it has a ralf id; the answer's ids become their ralf_ids and they count as synced. Unsent,
     * they stay unsynced for User.syncData.
     */
    public static void send(final List<Bookmark> bookmarks) {
        JsonArray rows = new JsonArray();
        for (Bookmark bookmark : bookmarks) {
            JsonObject row = new JsonObject();
            if (bookmark.getRalfId() != 0) {
                row.addProperty("_id", bookmark.getRalfId());
            }
            row.addProperty("mode", bookmark.getMode());
            row.addProperty("link", bookmark.getLink());
            row.addProperty("type", bookmark.getType());
            row.addProperty("info", bookmark.getInfo());
            row.addProperty("value", String.valueOf(bookmark.getValue()));
            row.addProperty("active", bookmark.getActive());
            row.addProperty("pub_date", bookmark.getPubDate());
            row.addProperty("last_update", bookmark.getLastUpdate());
            row.addProperty("from_person", bookmark.getFromPerson());
            rows.add(row);
        }

        RequestParams params = new RequestParams(RestManager.createRalfClient(
                RestManager.getEventUrl(AppgradeApplication.getCurrentEventSlug()), 60), true);
        params.request.sendBookmarks(rows, params.source, new Callback<JsonArray>() {
            @Override
            public void success(JsonArray stored, Response response) {
                for (int i = 0; i < bookmarks.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("ralf_id", stored.get(i).getAsJsonObject().get("_id").getAsLong());
                    values.put("sync", 1);
                    AppgradeDatabase.mSqliteDatabase.update("bookmark", values, "_id = ?", new String[]{String.valueOf(bookmarks.get(i).getId())});
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // They stay unsynced (sync = 0).
            }
        });
    }
}
