/*
 * Wraps a device-restriction command in a Runnable whose run passes the command's message to the
 * shared device restriction handler; ResponseClientActionProcessor posts it to the main thread.
 */
package com.vk.audioipc.communication.w.b;

import com.vk.audioipc.communication.commands.service.response.player.OnDeviceRestrictionCmd;
import com.vk.music.common.Music;

final class DeviceRestrictionRunnable implements Runnable {

    final OnDeviceRestrictionCmd cmd;

    DeviceRestrictionRunnable(OnDeviceRestrictionCmd cmd) {
        this.cmd = cmd;
    }

    @Override
    public final void run() {
        Music.Components.INSTANCE.getDeviceRestrictionHandler().onDeviceRestriction(cmd.getMessage());
    }
}
