package com.vk.fave

import android.content.Context
import android.widget.Toast
import app.core.data.fave.Favable
import app.core.events.notifications.NotificationCenter
import com.vk.api.internal.MethodCall
import com.vk.api.internal.q.InternalOkHttpExecutor
import com.vk.api.internal.q.InternalOkHttpMethodCall
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.VideoAttachment
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType
import com.vtosters.lite.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The user's favourites on the API server. Answers arrive on the main thread.
 */
object FaveController {

    /** Whether lists page by the total count the server gives, rather than until a page says there is no more. */
    @JvmStatic
    var countPagination = true

    /** Made for each call, so that it reads the current session and settings. */
    private val executor get() = InternalOkHttpExecutor(OkHttpExecutorConfig(VKApiConfig(AppContextHolder.context, 0, null)))

    fun isCountPaginationEnabled(): Boolean = countPagination

    fun getFaves(offset: Int, count: Int, type: FaveType?, tag: FaveTag?): Observable<FaveResponseEntries> {
        // Paging values are always sent. Type and tag are sent only when given.
        val args = mutableMapOf("offset" to offset.toString(), "count" to count.toString())
        type?.let { args["item_type"] = it.id }
        tag?.let { args["tag_id"] = it.id.toString() }
        return call("fave.get", args).map { FaveConverter.toResponse(it as JSONObject) }
    }

    fun getTags(): Observable<List<FaveTag>> = call("fave.getTags", emptyMap()).map { FaveConverter.toTags((it as JSONObject).getJSONArray("items")) }

    /** Adds the object to favourites; once the server has it, the object is faved and event 117 tells the lists. */
    fun addToFaves(context: Context, favable: Favable, meta: FaveMetaInfo) {
        val args = mutableMapOf<String, String>()
        meta.ref?.let { args["ref"] = it }
        // Only posts and videos are sent. Any other object returns at once, with no request and no
        // event.
        val method = when (favable) {
            is Post -> "fave.addPost".also { args["owner_id"] = favable.ownerId.toString(); args["id"] = favable.postId.toString() }
            is VideoAttachment -> "fave.addVideo".also { args["owner_id"] = favable.videoFile.ownerId.toString(); args["id"] = favable.videoFile.videoId.toString() }
            else -> return
        }
        // The flag is set only after the server succeeds. Errors are swallowed, so a failed add
        // leaves the object unfaved and shows no message.
        call(method, args).subscribe({
            favable.isFaved = true
            NotificationCenter.getInstance().notifyListeners(117, 0, FaveEntry(FaveItem(favable, emptyList())))
            Toast.makeText(context, R.string.fave_added, Toast.LENGTH_SHORT).show()
        }, {})
    }

    /** A call whose error after its disposal (the read interrupted when a screen closes) is dropped, not thrown. */
    private fun call(method: String, args: Map<String, String>): Observable<Any> = Observable.create<Any> { emitter ->
        try {
            // Runs on an io thread (subscribeOn below), and the request blocks until the answer is
            // read.
            val answer = JSONObject(executor.executeMethodCall(InternalOkHttpMethodCall(MethodCall(method, args, false))))
            // An error object inside an otherwise normal answer becomes an exception carrying the
            // API's code and message.
            answer.optJSONObject("error")?.let { throw VKApiExecutionException(it.optInt("error_code"), method, it.optString("error_msg")) }
            // Only the response value is emitted. Callers cast it to the shape their method
            // returns.
            emitter.onNext(answer.get("response"))
            emitter.onComplete()
        } catch (e: Exception) {
            // tryOnError drops the error once the subscriber is disposed, instead of passing it to
            // the global error handler where it would crash.
            emitter.tryOnError(e)
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
