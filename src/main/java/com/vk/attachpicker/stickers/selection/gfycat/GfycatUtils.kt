/*
 * Fetches Gfycat sticker lists, either as a text search or as the top list when the query is
 * empty. Every request needs a bearer token: loadToken takes it from SerializerCache or requests
 * and saves a new one, then search switches to fetchGifs with it. loadTopGifs adds a second cache
 * on top of search, keeping the last top list with a boot-clock timestamp.
 */
package com.vk.attachpicker.stickers.selection.gfycat

import android.os.SystemClock
import com.vk.api.stories.StoriesGetGfycatToken
import com.vk.common.cache.SerializerCache
import com.vk.core.network.Network
import com.vk.dto.stories.model.GetGfycatToken
import com.vk.dto.stories.model.GifItem
import com.vk.log.L
import io.reactivex.Observable
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

internal object GfycatUtils {

    fun search(query: String): Observable<GfycatData> {
        return loadToken()
            .switchMap { token -> fetchGifs(query, token.token) }
    }

    fun loadTopGifs(): Observable<List<GifItem>> {
        return SerializerCache.load<GifTimestampWrapper>("webp_top_list", true)
            .switchMap { cachedGifs ->
                val cached = cachedGifs.get()
                // Without a cached timestamp the difference overflows and never counts as fresh
                val deltaTime = SystemClock.elapsedRealtime() - (cached?.timestamp ?: Long.MIN_VALUE)
                // Fresh means 1 to 299999 ms old and non-empty. Saved at 1000 and read at 61000
                // gives 60000, so the list is reused; read at 301000 gives 300000, so it is
                // refetched. After a reboot the boot clock restarts below the saved value, so the
                // delta is negative and the list is refetched.
                val hasCachedGifs = deltaTime in 1..299999L && !cached?.gifs.isNullOrEmpty()
                if (cached != null && hasCachedGifs) {
                    Observable.just(cached.gifs)
                } else {
                    // An empty query makes buildSearchUrl ask for the top list, and only a freshly
                    // fetched list is saved.
                    search("").map { it.stickers }
                        .doOnNext { SerializerCache.save("webp_top_list", GifTimestampWrapper(it)) }
                }
            }
            .doOnError { L.e("Can't fetch best gifs", it) }
    }

    private fun loadToken(): Observable<GetGfycatToken> {
        return SerializerCache.load<GetGfycatToken>("gfycat_token", true).switchMap { cache ->
            val token = cache.get()
            // A cached token is reused only while isValid holds; otherwise a new one is requested
            // and saved under the same key.
            if (token != null && token.isValid()) {
                Observable.just<GetGfycatToken>(token)
            } else {
                StoriesGetGfycatToken().toObservable()
                    .doOnNext { SerializerCache.save("gfycat_token", it) }
            }
        }
    }

    private fun fetchGifs(query: String, token: String): Observable<GfycatData> {
        return Observable.create { emitter ->
            val httpUrl = buildSearchUrl(query, 100, 100)

            val request = Request.Builder().apply {
                addHeader("Authorization", "Bearer $token")
                url(httpUrl)
            }.build()

            // enqueue runs the call asynchronously, so the single value or error reaches the
            // emitter on OkHttp's callback thread.
            Network.client().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    emitter.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // A failure while reading or parsing the body, including a missing body, goes
                    // to onError instead of escaping the callback.
                    try {
                        emitter.onNext(GfycatData.fromJson(JSONObject(response.body!!.string())))
                        emitter.onComplete()
                    } catch (e: Throwable) {
                        emitter.onError(e)
                    }
                }
            })
        }
    }

    private fun buildSearchUrl(query: String, count: Int, minWidth: Int): HttpUrl {
        return HttpUrl.Builder().apply {
            scheme("https")
            host("api.gfycat.com")
            addPathSegment("v1")
            addPathSegment("stickers")
            // Any non-empty text adds a search segment and search_text, while count and minWidth
            // are sent either way.
            if (query.isEmpty()) {
                addQueryParameter("count", count.toString())
                addQueryParameter("minWidth", minWidth.toString())
            } else {
                addPathSegment("search")
                addQueryParameter("search_text", query)
                addQueryParameter("count", count.toString())
                addQueryParameter("minWidth", minWidth.toString())
            }
        }.build()
    }
}
