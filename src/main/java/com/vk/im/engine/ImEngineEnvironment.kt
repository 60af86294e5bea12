/*
 * Holds the engine's shared services and runs its commands. executeCommand runs a command on the
 * caller's thread. submitCommand queues it on a single daemon thread per queue name, made on first
 * use, so commands on one queue run in the order they were submitted while different queues run in
 * parallel. Events go to a serialized subject, so submit may be called from any thread.
 */
package com.vk.im.engine

import android.content.Context
import com.vk.api.internal.q.InternalOkHttpExecutor
import com.vk.api.internal.q.InternalOkHttpMethodCall
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.bridges.AuthBridge
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.Event
import com.vk.im.engine.internal.EventNotifier
import com.vk.im.engine.internal.ImApiManager
import com.vk.im.engine.internal.TokenProvider
import com.vk.im.engine.internal.jobs.JobManager
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.models.Member
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The app's messaging engine environment, created by the Application: storage in memory, the API manager, the jobs,
 * the events, the signed-in member and the settings. Submitted commands run one at a time on their queue's thread.
 */
class ImEngineEnvironment(
    private val apiManager: ImApiManager,
    private val tokenProvider: TokenProvider,
    private val memberProvider: () -> Member,
    private val settings: ImSettings = ImSettings()
) : ImEnvironment {

    private val storageManager = StorageManager()
    private val jobManager = JobManager(this)
    private val eventNotifier = EventNotifier(this)
    /**
     * Single-thread executors by queue name, guarded by synchronizing on the map itself.
     */
    private val queues = HashMap<String, ExecutorService>()

    /** The engine's events, for the screens to observe. */
    val events: Subject<Event> = PublishSubject.create<Event>().toSerialized()

    override fun getStorage() = storageManager

    override fun getJobs() = jobManager

    override fun getApiManager() = apiManager

    override fun getEventNotifier() = eventNotifier

    override fun getTokenProvider() = tokenProvider

    /**
     * Asks the provider on each call, so no member is cached here.
     */
    override fun getMember() = memberProvider()

    override fun getLanguageCode(): String = Locale.getDefault().language

    override fun getSettings() = settings

    override fun now() = System.currentTimeMillis()

    /**
     * Runs synchronously on the calling thread; the sender is ignored.
     */
    override fun <V> executeCommand(sender: Any?, cmd: BaseImEngineCmd<V>): V = cmd.onExecute(this)

    override fun <V> submitCommand(cmd: BaseImEngineCmd<V>): Future<V> {
        val queue = synchronized(queues) {
            queues.getOrPut(cmd.getQueueName()) {
                // Daemon threads do not keep the process alive; each is named after its queue.
                Executors.newSingleThreadExecutor { Thread(it, "im-" + cmd.getQueueName()).apply { isDaemon = true } }
            }
        }
        // An exception from the command comes out of the Future's get, wrapped in an
        // ExecutionException.
        return queue.submit(Callable { executeCommand(null, cmd) })
    }

    override fun submit(sender: Any?, event: Event) = events.onNext(event)

    companion object {
        /** The environment the Application made. */
        lateinit var instance: ImEngineEnvironment

        /** The app's environment: API calls through the API transport, as the signed-in account. */
        fun create(context: Context, appId: Int): ImEngineEnvironment {
            // One executor is shared by every API call of this environment.
            val executor = InternalOkHttpExecutor(OkHttpExecutorConfig(VKApiConfig(context, appId, null)))
            return ImEngineEnvironment(
                ImApiManager { executor.executeMethodCall(InternalOkHttpMethodCall(it)) },
                TokenProvider { AuthBridge.authBridge.getAccessToken() },
                { Member(AuthBridge.authBridge.getUserId()) }
            )
        }
    }
}
