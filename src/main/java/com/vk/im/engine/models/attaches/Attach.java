package com.vk.im.engine.models.attaches;

/**
 * An attachment of a message; its local id is given by the local storage.
 */
public interface Attach {

    int getLocalId();

    /**
     * Set by the storage on put, or copied from the stored attach on a merge; 0 until then.
     */
    void setLocalId(int localId);
}
