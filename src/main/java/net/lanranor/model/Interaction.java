package net.lanranor.model;

/**
 * An entity that people can like; id 0 means none.
 */
public class Interaction extends Entity {

    private final int mLikes;

    public Interaction(String entity, long id, int likes) {
        super(entity, id);
        mLikes = likes;
    }

    public int getLikes() {
        return mLikes;
    }
}
