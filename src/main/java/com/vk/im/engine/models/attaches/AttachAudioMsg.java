/*
 * Holds a voice message attachment: its fixed server id and owner, the transcript text, a
 * transcript state code and whether the transcript is shown. Only localId, the state and the shown
 * flag have setters. isTranscriptDone and isTranscriptMissing read the state code.
 */
package com.vk.im.engine.models.attaches;

/**
 * A voice message and its transcript.
 */
public class AttachAudioMsg implements Attach {

    /**
     * NONE and ERROR both count as missing in isTranscriptMissing. IN_PROGRESS counts as neither
     * missing nor done.
     */
    public static final int TRANSCRIPT_NONE = 0;
    public static final int TRANSCRIPT_IN_PROGRESS = 1;
    public static final int TRANSCRIPT_DONE = 2;
    public static final int TRANSCRIPT_ERROR = 3;

    /**
     * Zero until the message storage assigns one.
     */
    private int localId;
    private final int id;
    private final int ownerId;
    private String transcript;
    private int transcriptState;
    /**
     * Kept on the device; the server merge copies it from the stored attach.
     */
    private boolean transcriptShown;

    public AttachAudioMsg(int id, int ownerId, String transcript, int transcriptState) {
        this.id = id;
        this.ownerId = ownerId;
        this.transcript = transcript;
        this.transcriptState = transcriptState;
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

    public String getTranscript() {
        return transcript;
    }

    public int getTranscriptState() {
        return transcriptState;
    }

    public void setTranscriptState(int transcriptState) {
        this.transcriptState = transcriptState;
    }

    public boolean isTranscriptDone() {
        return transcriptState == TRANSCRIPT_DONE;
    }

    /** No transcript, and none being made. */
    public boolean isTranscriptMissing() {
        // Example: state 3 (ERROR) returns true, and state 1 (IN_PROGRESS) returns false.
        return transcriptState == TRANSCRIPT_NONE || transcriptState == TRANSCRIPT_ERROR;
    }

    public boolean isTranscriptShown() {
        return transcriptShown;
    }

    public void setTranscriptShown(boolean transcriptShown) {
        this.transcriptShown = transcriptShown;
    }
}
