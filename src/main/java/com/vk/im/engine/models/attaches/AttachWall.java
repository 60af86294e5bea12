/*
 * Holds a wall post attachment: its server id and owner, fixed at construction, plus a local id
 * and a viewed flag that can change.
 */
package com.vk.im.engine.models.attaches;

/**
 * A wall post attached to a message.
 */
public class AttachWall implements Attach {

    private int localId;
    private final int id;
    private final int ownerId;
    /**
     * False until set, so a newly parsed copy starts false. The merge task carries the stored
     * value over.
     */
    private boolean viewed;

    public AttachWall(int id, int ownerId) {
        this.id = id;
        this.ownerId = ownerId;
    }

    @Override
    public int getLocalId() {
        return localId;
    }

    @Override
    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getId() {
        return id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
