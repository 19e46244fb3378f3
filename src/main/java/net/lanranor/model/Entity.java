package net.lanranor.model;

/**
 * A row of one of the event's tables: its id and the table name, which is also the mode of its
 * bookmarks.
 */
public class Entity {

    protected long mId;
    protected String mEntity;

    public Entity(String entity, long id) {
        mEntity = entity;
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getEntity() {
        return mEntity;
    }
}
