/*
 * Command that, when executed, runs a loading-update command with false for each keyboard held in
 * button storage, then empties that storage and returns Kotlin's Unit.
 */
package com.vk.im.engine.i.d;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.BaseImEngineCmd;
import com.vk.im.engine.internal.storage.delegates.buttons.ButtonsStorageManager;
import com.vk.im.engine.models.conversations.BotKeyboard;

import java.util.Iterator;

import kotlin.Unit;

public final class BotBtnDisableAllLoadersCmd extends BaseImEngineCmd {
    @Override
    public Object onExecute(ImEnvironment environment) {
        disableAllLoaders(environment);
        return Unit.INSTANCE;
    }

    public void disableAllLoaders(ImEnvironment environment) {
        ButtonsStorageManager manager = environment.getStorageManager().buttons();
        // Turn off the loading state of every stored keyboard, then reset the storage
        Iterator iterator = manager.getKeyboards().iterator();
        while (iterator.hasNext()) {
            environment.executeCommand(new BotBtnLoadingUpdateCmd((BotKeyboard) iterator.next(), false, null));
        }
        // Clearing must come after the loop, since clearing first would leave no keyboards to
        // iterate.
        manager.clear();
    }

    @Override
    public boolean equals(Object other) {
        // The command has no fields, so any two instances count as equal.
        return other instanceof BotBtnDisableAllLoadersCmd;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, which treats every instance as equal.
        return 0;
    }

    @Override
    public String toString() {
        return "BotBtnDisableAllLoadersCmd()";
    }
}
