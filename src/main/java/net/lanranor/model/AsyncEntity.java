package net.lanranor.model;

/**
 * An entity created on the device: its local id, and the backend's id once it has been sent.
 */
public class AsyncEntity extends Entity {

    protected long mRalfId;

    public AsyncEntity(String entity, long id) {
        super(entity, id);
    }

    public long getRalfId() {
        return mRalfId;
    }
}
