/*
 * Several methods here are default aliases that forward to one abstract method, so callers may use
 * either name and implementations supply the abstract form only. The sender passed with a command
 * or event goes with it, and the default single-argument executeCommand passes null as the sender.
 */
package com.vk.im.engine;

import com.vk.im.engine.commands.BaseImEngineCmd;
import com.vk.im.engine.events.Event;
import com.vk.im.engine.internal.EventNotifier;
import com.vk.im.engine.internal.ImApiManager;
import com.vk.im.engine.internal.TokenProvider;
import com.vk.im.engine.internal.jobs.JobManager;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.Member;

import java.util.concurrent.Future;

/**
 * What a command runs against: storage, API, jobs, events, the signed-in member and settings.
 */
public interface ImEnvironment {

    StorageManager getStorage();

    /**
     * Alias of getStorage; both give the same manager.
     */
    default StorageManager getStorageManager() {
        return getStorage();
    }

    JobManager getJobs();

    default JobManager getJobManager() {
        return getJobs();
    }

    ImApiManager getApiManager();

    EventNotifier getEventNotifier();

    TokenProvider getTokenProvider();

    Member getMember();

    String getLanguageCode();

    ImSettings getSettings();

    /**
     * The clock used for storage stamps, for example the hints' update time in
     * MsgSearchLoadHintsCmd.
     */
    long now();

    /** Runs a nested command on the caller's thread. */
    <V> V executeCommand(Object sender, BaseImEngineCmd<V> cmd);

    default <V> V executeCommand(BaseImEngineCmd<V> cmd) {
        return executeCommand(null, cmd);
    }

    /**
     * Runs synchronously through executeCommand and returns the value directly, whereas
     * submitCommand hands back a Future.
     */
    default <V> V submitCommandDirect(Object sender, BaseImEngineCmd<V> cmd) {
        return executeCommand(sender, cmd);
    }

    /** Runs a command later on its queue. */
    <V> Future<V> submitCommand(BaseImEngineCmd<V> cmd);

    void submit(Object sender, Event event);

    /**
     * Alias of submit.
     */
    default void emitEvent(Object sender, Event event) {
        submit(sender, event);
    }
}
