package com.vk.dto.music;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An audio track or podcast episode. Two tracks are equal when owner and id are.
 */
public class MusicTrack implements Serializable {

    public final int ownerId;
    public final int id;
    public final String title;
    public final String artist;
    /** Seconds. */
    public final int duration;
    private final boolean restricted;

    public MusicTrack(int ownerId, int id, String title, String artist, int duration, boolean restricted) {
        this.ownerId = ownerId;
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.restricted = restricted;
    }

    public MusicTrack(JSONObject json) {
        // Every field is optional. Missing numbers read as 0 and missing strings as empty. Any
        // non-zero content_restricted counts as restricted.
        this(json.optInt("owner_id"), json.optInt("id"), json.optString("title"), json.optString("artist"),
                json.optInt("duration"), json.optInt("content_restricted") != 0);
    }

    /** The track's id, without its owner. */
    public String getTrackId() {
        return String.valueOf(id);
    }

    /** owner_id, as the player's descriptors name a track. */
    public String getDescriptor() {
        // For example, owner -5 and id 12 give "-5_12".
        return ownerId + "_" + id;
    }

    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicTrack)) return false;
        MusicTrack other = (MusicTrack) o;
        return ownerId == other.ownerId && id == other.id;
    }

    @Override
    public int hashCode() {
        // Uses only owner and id, consistent with equals.
        return 31 * ownerId + id;
    }
}
