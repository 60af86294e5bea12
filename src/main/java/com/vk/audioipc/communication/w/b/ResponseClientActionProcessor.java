/*
 * Applies response commands from the player service on the client side. process dispatches each
 * command by its runtime type to a handler. The handler writes to the shared PlayerState under its
 * lock, may resolve track ids through MusicTracksCache, may persist positions in PlayerPrefs, and
 * then notifies listeners through the notify manager. Several handlers branch on
 * PlayerMode.ADVERTISEMENT and send advertisement events instead of track events. Connection
 * commands switch ServiceConnectedHelper between captured and registered connections, while
 * unregister and device-restriction work is posted to the main looper. syncInProgress gates full
 * syncs, and firstTrackList is used up by the next track list load.
 */
package com.vk.audioipc.communication.w.b;

import android.os.Handler;
import android.os.Looper;

import com.vk.audioipc.communication.commands.service.response.volume.OnVolumeChangedCmd;

import com.vk.audioipc.communication.CapturedStateConnection;
import com.vk.audioipc.communication.RegisteredStateConnection;
import com.vk.audioipc.communication.ServiceAction;
import com.vk.audioipc.communication.ServiceCmd;
import com.vk.audioipc.communication.notifier.AudioPlayerListenersNotifyManager;
import com.vk.audioipc.communication.commands.ExceptionServiceCmd;
import com.vk.audioipc.communication.commands.service.response.OnBackgroundTimeOverCmd;
import com.vk.audioipc.communication.commands.service.response.OnBackgroundTimePlayedCmd;
import com.vk.audioipc.communication.commands.service.response.SyncCacheCmd;
import com.vk.audioipc.communication.commands.service.response.exception.OnBackgroundRestrictedExceptionCmd;
import com.vk.audioipc.communication.commands.service.response.exception.OnIllegalActionExceptionCmd;
import com.vk.audioipc.communication.commands.service.response.exception.OnNetworkExceptionCmd;
import com.vk.audioipc.communication.commands.service.response.exception.OnPermissionExceptionCmd;
import com.vk.audioipc.communication.commands.service.response.exception.OnPlayerExceptionCmd;
import com.vk.audioipc.communication.commands.service.response.exception.OnTrackRestrictedExceptionCmd;
import com.vk.audioipc.communication.commands.service.response.exception.OnUnknownExceptionCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnBufferingProgressChangedCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnCompleteCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnDeviceRestrictionCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnLikeGetCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnPauseCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnPlayCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnPlayProgressChangedCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnPlayerStoppedCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnRepeatStateChangedCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnShuffleStateChangeCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnSpeedChangedCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnTrackChangedCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnTrackListChangedCmd;
import com.vk.audioipc.communication.commands.service.response.player.OnTrackListCompleteCmd;
import com.vk.audioipc.communication.commands.service.response.connection.OnCapturedCmd;
import com.vk.audioipc.communication.commands.service.response.connection.OnRegisterSuccessCmd;
import com.vk.audioipc.communication.commands.service.response.connection.OnSyncEmptySuccessCmd;
import com.vk.audioipc.communication.commands.service.response.connection.OnSyncSuccessCmd;
import com.vk.audioipc.communication.commands.service.response.connection.OnUnregisterOnServiceCmd;
import com.vk.audioipc.communication.processor.ServiceActionProcessor;
import com.vk.audioipc.communication.helper.ServiceConnectedHelper;
import com.vk.audioipc.core.MusicTracksCache;
import com.vk.audioipc.core.PlayerState;
import com.vk.audioipc.core.ThreadSafeField;
import com.vk.audioipc.core.exception.IllegalActionException;
import com.vk.audioipc.core.exception.NetworkException;
import com.vk.audioipc.core.exception.PermissionException;
import com.vk.audioipc.core.exception.PlayerException;
import com.vk.audioipc.core.exception.RestrictedInBackgroundException;
import com.vk.audioipc.core.exception.ServiceException;
import com.vk.audioipc.core.exception.TrackRestrictedException;
import com.vk.audioipc.core.preference.PlayerPrefs;
import com.vk.dto.music.MusicTrack;
import com.vk.music.logger.MusicLogger;
import com.vk.music.player.AdvertisementInfo;
import com.vk.music.player.PlayState;
import com.vk.music.player.PlayerMode;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A command that matches none of the types is ignored. Handlers that look up tracks by id catch
 * Throwable and report it through notifyOnError instead of letting it propagate out of process.
 */
public final class ResponseClientActionProcessor implements ServiceActionProcessor {

    /**
     * Shared player state; every read and write in this class happens inside a synchronized block
     * on its lock.
     */
    private final ThreadSafeField<PlayerState> playerState;
    private final MusicTracksCache tracksCache;
    private final ServiceConnectedHelper serviceConnectedHelper;
    private final AudioPlayerListenersNotifyManager notifyManager;
    /**
     * Invoked at the start of restricted-track and generic exception handling, before any state
     * change.
     */
    private final Function0<Unit> onBeforeAction;
    /**
     * Supplies the last played date stored by savePlayPosition; onPause stores the date carried by
     * its command instead.
     */
    private final Function0<Long> timeProvider;
    /**
     * Bound to the main looper, so posted unregister and device-restriction work runs on the main
     * thread whatever thread calls process.
     */
    private final Handler mainHandler;
    /**
     * Passed to the next loadTracks call in onTrackListChanged and then cleared; it starts false.
     */
    private boolean firstTrackList;
    /**
     * While false, onSyncSuccess ignores its command; both sync success handlers set it back to
     * false.
     */
    private boolean syncInProgress;

    public ResponseClientActionProcessor(ThreadSafeField<PlayerState> playerState,
                                         MusicTracksCache tracksCache,
                                         ServiceConnectedHelper serviceConnectedHelper,
                                         AudioPlayerListenersNotifyManager notifyManager,
                                         Function0<Unit> onBeforeAction,
                                         Function0<Long> timeProvider) {
        this.playerState = playerState;
        this.tracksCache = tracksCache;
        this.serviceConnectedHelper = serviceConnectedHelper;
        this.notifyManager = notifyManager;
        this.onBeforeAction = onBeforeAction;
        this.timeProvider = timeProvider;
        // Using the main looper explicitly means the calling thread needs no Looper of its own.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void process(ServiceAction action) {
        MusicLogger.log("responseClientCmdExecution: ", action);

        // Dispatch is an instanceof chain where the first matching type wins.
        ServiceCmd cmd = action.getCmd();
        if (cmd instanceof OnPlayerStoppedCmd) {
            onPlayerStopped((OnPlayerStoppedCmd) cmd);
        } else if (cmd instanceof OnRepeatStateChangedCmd) {
            onRepeatStateChanged((OnRepeatStateChangedCmd) cmd);
        } else if (cmd instanceof OnShuffleStateChangeCmd) {
            onShuffleStateChanged((OnShuffleStateChangeCmd) cmd);
        } else if (cmd instanceof OnSpeedChangedCmd) {
            onSpeedChanged((OnSpeedChangedCmd) cmd);
        } else if (cmd instanceof OnVolumeChangedCmd) {
            onVolumeChanged((OnVolumeChangedCmd) cmd);
        } else if (cmd instanceof OnTrackListChangedCmd) {
            onTrackListChanged((OnTrackListChangedCmd) cmd);
        } else if (cmd instanceof OnTrackListCompleteCmd) {
            onTrackListComplete((OnTrackListCompleteCmd) cmd);
        } else if (cmd instanceof OnBufferingProgressChangedCmd) {
            onBufferingProgressChanged((OnBufferingProgressChangedCmd) cmd);
        } else if (cmd instanceof OnPlayProgressChangedCmd) {
            onPlayProgressChanged((OnPlayProgressChangedCmd) cmd);
        } else if (cmd instanceof OnPlayCmd) {
            onPlay((OnPlayCmd) cmd);
        } else if (cmd instanceof OnPauseCmd) {
            onPause((OnPauseCmd) cmd);
        } else if (cmd instanceof OnTrackChangedCmd) {
            onTrackChanged((OnTrackChangedCmd) cmd);
        } else if (cmd instanceof OnCompleteCmd) {
            onComplete((OnCompleteCmd) cmd);
        } else if (cmd instanceof OnSyncSuccessCmd) {
            onSyncSuccess((OnSyncSuccessCmd) cmd);
        } else if (cmd instanceof OnSyncEmptySuccessCmd) {
            onSyncEmptySuccess((OnSyncEmptySuccessCmd) cmd);
        } else if (cmd instanceof OnCapturedCmd) {
            onCaptured((OnCapturedCmd) cmd);
        } else if (cmd instanceof OnPermissionExceptionCmd) {
            onPermissionException((OnPermissionExceptionCmd) cmd);
        } else if (cmd instanceof OnUnknownExceptionCmd) {
            // Unknown, illegal-action and player exception commands share handleException, which
            // clears state and picks the exception type; permission, network and
            // background-restricted commands only report an error and leave state untouched.
            handleException((ExceptionServiceCmd) cmd);
        } else if (cmd instanceof OnNetworkExceptionCmd) {
            onNetworkException((OnNetworkExceptionCmd) cmd);
        } else if (cmd instanceof OnIllegalActionExceptionCmd) {
            handleException((ExceptionServiceCmd) cmd);
        } else if (cmd instanceof OnPlayerExceptionCmd) {
            handleException((ExceptionServiceCmd) cmd);
        } else if (cmd instanceof OnTrackRestrictedExceptionCmd) {
            onTrackRestricted((OnTrackRestrictedExceptionCmd) cmd);
        } else if (cmd instanceof OnRegisterSuccessCmd) {
            onRegisterSuccess((OnRegisterSuccessCmd) cmd);
        } else if (cmd instanceof OnBackgroundTimePlayedCmd) {
            onBackgroundTimePlayed((OnBackgroundTimePlayedCmd) cmd);
        } else if (cmd instanceof OnBackgroundTimeOverCmd) {
            onBackgroundTimeOver((OnBackgroundTimeOverCmd) cmd);
        } else if (cmd instanceof OnUnregisterOnServiceCmd) {
            onUnregisterOnService((OnUnregisterOnServiceCmd) cmd);
        } else if (cmd instanceof OnDeviceRestrictionCmd) {
            onDeviceRestriction((OnDeviceRestrictionCmd) cmd);
        } else if (cmd instanceof OnBackgroundRestrictedExceptionCmd) {
            onBackgroundRestricted((OnBackgroundRestrictedExceptionCmd) cmd);
        } else if (cmd instanceof OnLikeGetCmd) {
            onLikeGet((OnLikeGetCmd) cmd);
        } else if (cmd instanceof SyncCacheCmd) {
            // SyncCacheCmd only fills the cache; it changes no state and notifies no listener.
            syncCache((SyncCacheCmd) cmd);
        }
    }

    /**
     * Must be set true before a full sync response arrives, or onSyncSuccess drops it.
     */
    public final void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }

    /**
     * Marks the next track list change as the first one; onTrackListChanged uses it once.
     */
    public final void setFirstTrackList(boolean firstTrackList) {
        this.firstTrackList = firstTrackList;
    }

    public final boolean isSyncInProgress() {
        return syncInProgress;
    }

    /**
     * Stores the position in the in-memory state and in prefs. The prefs value lets the position
     * be restored later, and timeProvider supplies the value recorded as the last played date.
     */
    private void savePlayPosition(long playPosition) {
        //region Обновляем текущую позицию трека для возможности последующего восстановления
        synchronized (playerState.getLock()) {
            playerState.get().setPlayPosition(playPosition);
        }

        PlayerPrefs prefs = PlayerPrefs.Companion.getInstance();
        prefs.setBackgroundTimePlayed(playPosition);
        prefs.setLastPlayedDate(timeProvider.invoke());
    }

    /**
     * The whole state is cleared before listeners are told, so a listener that reads state sees it
     * empty.
     */
    private void onPlayerStopped(OnPlayerStoppedCmd cmd) {
        synchronized (playerState.getLock()) {
            playerState.get().clear();
        }
        notifyManager.notifyOnPlayerStopped();
    }

    private void onRepeatStateChanged(OnRepeatStateChangedCmd cmd) {
        synchronized (playerState.getLock()) {
            playerState.get().setRepeatState(cmd.getRepeatState());
        }
        // State is written before the notification, so a listener reading PlayerState in its
        // callback sees the new value; shuffle, speed and volume below follow the same order.
        notifyManager.notifyOnRepeatStateChanged(cmd.getRepeatState());
    }

    private void onShuffleStateChanged(OnShuffleStateChangeCmd cmd) {
        synchronized (playerState.getLock()) {
            playerState.get().setShuffleState(cmd.isShuffle());
        }
        notifyManager.notifyOnShuffleStateChange(cmd.isShuffle());
    }

    private void onSpeedChanged(OnSpeedChangedCmd cmd) {
        synchronized (playerState.getLock()) {
            playerState.get().setSpeed(cmd.getSpeed());
        }
        notifyManager.notifyOnSpeedChanged(cmd.getSpeed());
    }

    private void onVolumeChanged(OnVolumeChangedCmd cmd) {
        synchronized (playerState.getLock()) {
            playerState.get().setVolume(cmd.getVolume());
        }
        notifyManager.notifyOnVolumeChanged(cmd.getVolume());
    }

    /**
     * loadTracks takes firstTrackList only once. The flag is reset right after that call, so every
     * later list change passes false until setFirstTrackList sets it again.
     */
    private void onTrackListChanged(OnTrackListChangedCmd cmd) {
        try {
            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                // The mode is read first because the cache loads and finds tracks for a given
                // mode.
                playerMode = playerState.get().getPlayerMode();
            }

            // loadTracks fills this fresh list in place rather than returning one.
            List<MusicTrack> tracks = new ArrayList<>();
            tracksCache.loadTracks(tracks, cmd.getTrackIds(), playerMode, firstTrackList);
            // The reset is reached only if loadTracks returns; if it throws, the flag stays set
            // and the next list change still passes true.
            firstTrackList = false;

            synchronized (playerState.getLock()) {
                playerState.get().setTrackList(tracks);
            }

            List<MusicTrack> trackList;
            synchronized (playerState.getLock()) {
                // The list is read back from state rather than reusing the local one, so listeners
                // receive what setTrackList stored.
                trackList = playerState.get().getTrackList();
            }
            notifyManager.notifyOnTrackListChanged(trackList);
        } catch (Throwable e) {
            // If loading fails, setTrackList is never reached, so the previous track list stays in
            // state and the failure is only reported.
            notifyManager.notifyOnError(e);
        }
    }

    private void onTrackListComplete(OnTrackListCompleteCmd cmd) {
        notifyManager.notifyOnTrackListComplete();
    }

    private void onBufferingProgressChanged(OnBufferingProgressChangedCmd cmd) {
        try {
            synchronized (playerState.getLock()) {
                PlayerState state = playerState.get();
                state.setBufferingProgress(cmd.getBufferingProgress());
                // The buffering report also moves the current track index to the index the service
                // reports.
                state.setCurrentTrackIndex(cmd.getTrackIndex());
            }

            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                playerMode = playerState.get().getPlayerMode();
            }

            MusicTrack track = tracksCache.findTrack(cmd.getTrackId(), playerMode);
            notifyManager.notifyOnTrackBufferingProgressChanged(cmd.getTrackIndex(), track, cmd.getBufferingProgress(), cmd.getTotalBuffered());
        } catch (Throwable e) {
            notifyManager.notifyOnError(e);
        }
    }

    private void onPlayProgressChanged(OnPlayProgressChangedCmd cmd) {
        try {
            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                playerMode = playerState.get().getPlayerMode();
            }

            AdvertisementInfo advertisementInfo;
            synchronized (playerState.getLock()) {
                advertisementInfo = playerState.get().getAdvertisementInfo();
            }
            // A placeholder with null fields and 0 is used when no ad info is stored, so the
            // advertisement callback below always gets a non-null value.
            if (advertisementInfo == null) {
                advertisementInfo = new AdvertisementInfo(null, null, 0, null);
            }

            // Outside advertisement mode, progress and index are stored and reported for the
            // track; in advertisement mode state is left as it is and only ad progress is
            // reported.
            if (playerMode != PlayerMode.ADVERTISEMENT) {
                synchronized (playerState.getLock()) {
                    PlayerState state = playerState.get();
                    state.setPlayProgress(cmd.getPlayProgress());
                    state.setCurrentTrackIndex(cmd.getTrackIndex());
                }
                MusicTrack track = tracksCache.findTrack(cmd.getTrackId(), playerMode);
                notifyManager.notifyOnTrackPlayProgressChanged(cmd.getTrackIndex(), track, cmd.getPlayProgress());
            } else {
                notifyManager.notifyOnAdvertisementPlayProgressChanged(cmd.getPlayProgress(), advertisementInfo);
            }
        } catch (Throwable e) {
            notifyManager.notifyOnError(e);
        }
    }

    private void onTrackRestricted(OnTrackRestrictedExceptionCmd cmd) {
        try {
            // The hook runs before the mode is reset.
            onBeforeAction.invoke();

            synchronized (playerState.getLock()) {
                // Mode is forced to AUDIO and read back in the next block, so the lookup below
                // always searches in AUDIO mode.
                playerState.get().setPlayerMode(PlayerMode.AUDIO);
            }

            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                playerMode = playerState.get().getPlayerMode();
            }

            MusicTrack restrictedTrack = tracksCache.findTrack(cmd.getTrackId(), playerMode);
            // The restriction is reported to listeners as an error carrying the looked-up track;
            // nothing is thrown.
            notifyManager.notifyOnError(new TrackRestrictedException(restrictedTrack));
        } catch (Throwable e) {
            notifyManager.notifyOnError(e);
        }
    }

    private void onBackgroundTimePlayed(OnBackgroundTimePlayedCmd cmd) {
        // Background time played is also stored as the play position, and the timeProvider value
        // is persisted as the last played date.
        savePlayPosition(cmd.getTimePlayedMs());
        notifyManager.notifyOnBackgroundTimePlayedMs(cmd.getTimePlayedMs());
    }

    private void onBackgroundTimeOver(OnBackgroundTimeOverCmd cmd) {
        notifyManager.notifyOnBackgroundTimeOver();
    }

    private void onTrackChanged(OnTrackChangedCmd cmd) {
        try {
            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                playerMode = playerState.get().getPlayerMode();
            }

            MusicTrack track = tracksCache.findTrack(cmd.getTrackId(), playerMode);

            synchronized (playerState.getLock()) {
                PlayerState state = playerState.get();
                state.setCurrentTrack(track);
                state.setCurrentTrackIndex(cmd.getTrackIndex());
                // Play state is only ever raised to PLAYING here; a change with isPlaying false
                // leaves the previous play state as it was.
                if (cmd.isPlaying()) {
                    state.setPlayState(PlayState.PLAYING);
                }
            }
            notifyManager.notifyOnTrackChange(cmd.getTrackIndex(), track, cmd.isPlaying());
        } catch (Throwable e) {
            notifyManager.notifyOnError(e);
        }
    }

    private void onComplete(OnCompleteCmd cmd) {
        try {
            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                playerMode = playerState.get().getPlayerMode();
            }

            // A track completion is only reported; an ad completion first sets state to PAUSED,
            // then listeners hear advertisement complete.
            if (playerMode != PlayerMode.ADVERTISEMENT) {
                MusicTrack track = tracksCache.findTrack(cmd.getTrackId(), playerMode);

                notifyManager.notifyOnTrackComplete(cmd.getTrackIndex(), track);
            } else {
                synchronized (playerState.getLock()) {
                    playerState.get().setPlayState(PlayState.PAUSED);
                }
                notifyManager.notifyOnAdvertisementComplete();
            }
        } catch (Throwable e) {
            notifyManager.notifyOnError(e);
        }
    }

    private void onLikeGet(OnLikeGetCmd cmd) {
        notifyManager.notifyOnLikeGet(cmd.getTrackIndex(), cmd.getLikeId());
    }

    private void onPlay(OnPlayCmd cmd) {
        try {
            PlayerPrefs prefs = PlayerPrefs.Companion.getInstance();
            // Every play clears both focus-loss loop-pause flags in prefs, in track and ad mode
            // alike.
            prefs.setLoopPausedByFocusLost(false);
            prefs.setLoopPausedByTransientFocusLost(false);

            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                playerMode = playerState.get().getPlayerMode();
            }

            // Track mode stores PLAYING and the index, then reports track play; ad mode stores
            // only PLAYING and reports ad play only when ad info exists, so without it listeners
            // hear nothing.
            if (playerMode != PlayerMode.ADVERTISEMENT) {
                synchronized (playerState.getLock()) {
                    PlayerState state = playerState.get();
                    state.setPlayState(PlayState.PLAYING);
                    state.setCurrentTrackIndex(cmd.getTrackIndex());
                }
                MusicTrack track = tracksCache.findTrack(cmd.getTrackId(), playerMode);

                notifyManager.notifyOnTrackPlay(cmd.getTrackIndex(), track);
            } else {
                synchronized (playerState.getLock()) {
                    playerState.get().setPlayState(PlayState.PLAYING);
                }

                AdvertisementInfo advertisementInfo;
                synchronized (playerState.getLock()) {
                    advertisementInfo = playerState.get().getAdvertisementInfo();
                }
                if (advertisementInfo != null) {
                    notifyManager.notifyOnAdvertisementPlay(advertisementInfo);
                }
            }
        } catch (Throwable e) {
            notifyManager.notifyOnError(e);
        }
    }

    private void onPause(OnPauseCmd cmd) {
        try {
            PlayerPrefs prefs = PlayerPrefs.Companion.getInstance();
            // Pause persists the position and the date carried by the command; it does not go
            // through savePlayPosition, so the in-memory play position is not updated here.
            prefs.setBackgroundTimePlayed(cmd.getPlayPosition());
            prefs.setLastPlayedDate(cmd.getLastPlayedDate());

            PlayerMode playerMode;
            synchronized (playerState.getLock()) {
                playerMode = playerState.get().getPlayerMode();
            }

            if (playerMode != PlayerMode.ADVERTISEMENT) {
                synchronized (playerState.getLock()) {
                    PlayerState state = playerState.get();
                    state.setPlayState(PlayState.PAUSED);
                    state.setCurrentTrackIndex(cmd.getTrackIndex());
                }
                MusicTrack track = tracksCache.findTrack(cmd.getTrackId(), playerMode);

                notifyManager.notifyOnTrackPause(cmd.getTrackIndex(), track);
            } else {
                synchronized (playerState.getLock()) {
                    playerState.get().setPlayState(PlayState.PAUSED);
                }

                AdvertisementInfo advertisementInfo;
                synchronized (playerState.getLock()) {
                    advertisementInfo = playerState.get().getAdvertisementInfo();
                }
                // Unlike onPlay, a pause in ad mode always notifies, using a placeholder when no
                // ad info is stored.
                if (advertisementInfo == null) {
                    advertisementInfo = new AdvertisementInfo(null, null, 0, null);
                }
                notifyManager.notifyOnAdvertisementPause(advertisementInfo);
            }
        } catch (Throwable e) {
            notifyManager.notifyOnError(e);
        }
    }

    private void onCaptured(OnCapturedCmd cmd) {
        // A captured acknowledgment only switches the connection state.
        serviceConnectedHelper.setConnection(CapturedStateConnection.INSTANCE);
    }

    private void onRegisterSuccess(OnRegisterSuccessCmd cmd) {
        // A first registration moves straight to the captured connection, and a repeated one to
        // the registered connection.
        serviceConnectedHelper.setConnection(cmd.isFirstRegister()
                ? CapturedStateConnection.INSTANCE
                : RegisteredStateConnection.INSTANCE);

        // The position from the service is then stored in state and in prefs.
        savePlayPosition(cmd.getPlayPosition());
    }

    private void onUnregisterOnService(OnUnregisterOnServiceCmd cmd) {
        // unregister is deferred to the main thread, so this handler returns before it runs.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                serviceConnectedHelper.unregister();
            }
        });
    }

    private void onPermissionException(OnPermissionExceptionCmd cmd) {
        notifyManager.notifyOnError(new PermissionException(cmd.getMessage()));
    }

    private void onDeviceRestriction(OnDeviceRestrictionCmd cmd) {
        // The restriction handler is likewise called on the main thread, through
        // DeviceRestrictionRunnable.
        mainHandler.post(new DeviceRestrictionRunnable(cmd));
    }

    private void onBackgroundRestricted(OnBackgroundRestrictedExceptionCmd cmd) {
        notifyManager.notifyOnError(new RestrictedInBackgroundException(cmd.getMessage()));
    }

    private void handleException(ExceptionServiceCmd cmd) {
        // The hook runs and state is cleared before the error reaches listeners.
        onBeforeAction.invoke();

        synchronized (playerState.getLock()) {
            playerState.get().clear();
        }

        ServiceException exception;
        // Illegal-action and player commands keep their message; any other command reaching here,
        // which from process is only the unknown exception, yields a PlayerException with no
        // message.
        if (cmd instanceof OnIllegalActionExceptionCmd) {
            exception = new IllegalActionException(cmd.getMessage());
        } else if (cmd instanceof OnPlayerExceptionCmd) {
            exception = new PlayerException(cmd.getMessage());
        } else {
            exception = new PlayerException();
        }

        notifyManager.notifyOnError(exception);
    }

    private void onNetworkException(OnNetworkExceptionCmd cmd) {
        notifyManager.notifyOnError(new NetworkException(cmd.getMessage()));
    }

    private void onSyncSuccess(OnSyncSuccessCmd cmd) {
        // Without a pending sync request the snapshot is ignored, and no notification is sent.
        if (!syncInProgress) return;

        // Listeners see LOADING first, then the real mode once state is filled.
        notifyManager.notifyOnPlayerModeChanged(PlayerMode.LOADING);

        try {
            // Progress is held locally for the final progress notification.
            float playProgress = cmd.getPlayProgress();

            // Lookups use the mode from the command, because the stored mode is only replaced
            // below.
            MusicTrack currentTrack = tracksCache.findTrack(cmd.getTrackId(), cmd.getPlayerMode());
            List<MusicTrack> tracks = new ArrayList<>();

            // loadTracks always receives true here, whatever firstTrackList holds.
            tracksCache.loadTracks(tracks, cmd.getTrackIds(), cmd.getPlayerMode(), true);

            AdvertisementInfo advertisementInfo;
            synchronized (playerState.getLock()) {
                // Ad info comes from existing state, since the sync command does not carry it.
                advertisementInfo = playerState.get().getAdvertisementInfo();
            }

            // All snapshot fields are written in one locked block, so any reader taking the lock
            // sees either none or all of them.
            synchronized (playerState.getLock()) {
                PlayerState state = playerState.get();
                state.setCurrentTrack(currentTrack);
                state.setTrackList(tracks);
                state.setVolume(cmd.getVolume());
                state.setSpeed(cmd.getSpeed());
                state.setPlayProgress(cmd.getPlayProgress());
                state.setCurrentTrackIndex(cmd.getTrackIndex());
                state.setPlayPosition(cmd.getPlayPosition());
                state.setPlayerMode(cmd.getPlayerMode());
                state.setPlayState(cmd.getPlayState());
                state.setShuffleState(cmd.isShuffle());
                state.setRepeatState(cmd.getRepeatState());
            }

            List<MusicTrack> trackList;
            synchronized (playerState.getLock()) {
                trackList = playerState.get().getTrackList();
            }
            // Notifications replay the snapshot in a fixed order: mode, repeat, shuffle, list,
            // speed, volume, track change with isPlaying false, progress, then play or pause.
            notifyManager.notifyOnPlayerModeChanged(cmd.getPlayerMode());
            notifyManager.notifyOnRepeatStateChanged(cmd.getRepeatState());
            notifyManager.notifyOnShuffleStateChange(cmd.isShuffle());
            notifyManager.notifyOnTrackListChanged(trackList);
            notifyManager.notifyOnSpeedChanged(cmd.getSpeed());
            notifyManager.notifyOnVolumeChanged(cmd.getVolume());
            notifyManager.notifyOnTrackChange(cmd.getTrackIndex(), currentTrack, false);
            notifyManager.notifyOnTrackPlayProgressChanged(cmd.getTrackIndex(), currentTrack, playProgress);

            // For example, a PLAYING snapshot in ADVERTISEMENT mode with no stored ad info sends
            // no play or pause event at all, while the same snapshot in AUDIO mode sends
            // notifyOnTrackPlay with the synced index and track.
            if (cmd.getPlayState().isPlaying()) {
                if (cmd.getPlayerMode() == PlayerMode.ADVERTISEMENT) {
                    if (advertisementInfo != null) {
                        notifyManager.notifyOnAdvertisementPlay(advertisementInfo);
                    }
                } else {
                    notifyManager.notifyOnTrackPlay(cmd.getTrackIndex(), currentTrack);
                }
            } else {
                if (cmd.getPlayerMode() == PlayerMode.ADVERTISEMENT) {
                    if (advertisementInfo != null) {
                        notifyManager.notifyOnAdvertisementPause(advertisementInfo);
                    }
                } else {
                    notifyManager.notifyOnTrackPause(cmd.getTrackIndex(), currentTrack);
                }
            }
        } catch (Throwable e) {
            // An exception stops the remaining writes and notifications; it is reported, and the
            // flag below is still cleared.
            notifyManager.notifyOnError(e);
        }

        // Cleared after the try, so a later success command is ignored unless
        // setSyncInProgress(true) is called again, even when this sync failed.
        syncInProgress = false;
    }

    /**
     * Applies only volume, speed, shuffle and position, sends no notifications, and runs whether
     * or not a sync is in progress.
     */
    private void onSyncEmptySuccess(OnSyncEmptySuccessCmd cmd) {
        synchronized (playerState.getLock()) {
            PlayerState state = playerState.get();
            state.setVolume(cmd.getVolume());
            state.setSpeed(cmd.getSpeed());
            state.setShuffleState(cmd.isShuffle());
            state.setPlayPosition(cmd.getPlayPosition());
        }
        syncInProgress = false;
    }

    private void syncCache(SyncCacheCmd cmd) {
        // Tracks sent by the service go straight into the cache.
        tracksCache.addTracks(cmd.getTracks());
    }
}
