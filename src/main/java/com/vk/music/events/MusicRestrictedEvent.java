package com.vk.music.events;

/**
 * Posted on the music event bus when playback was claimed by another device of the account.
 */
public final class MusicRestrictedEvent {

    private final String deviceId;
    private final String deviceName;

    /**
     * Stored as given, null included; neither can change after the event is posted.
     */
    public MusicRestrictedEvent(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
