package net.lanranor.contentmanager;

import android.database.Cursor;
import android.os.AsyncTask;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;

/**
 * The user's actions on entities (rating, read …), kept as bookmarks.
 */
public class BookmarkManager {

    /**
     * Creates, or updates, off the UI thread, the entity's bookmark of that type. An entity made on
     * the device is linked by its local id until the backend gives it one.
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

    static Bookmark saveAction(Entity entity, String type, String info, long value, int active) {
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
        return bookmark;
    }
}
