/*
 * Runs Requests on OkHttp. A 2xx response gives Result.successResult, another status a server
 * error result with the HTTP status as its code and the body text (or the reason phrase) as its
 * message, and a transport failure a result of domain "com.fenvozo.base.network" with no response.
 * The asynchronous forms call back on an OkHttp thread.
 */
package com.fenvozo.base.network

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.network.okhttp.MetricEventListener
import com.fenvozo.base.result.Result
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

object Network {
    private const val NetworkErrorDomain = "com.fenvozo.base.network"

    private val client = OkHttpClient.Builder()
        .dispatcher(Dispatcher(ThreadHelper.executor))
        .build()

    /**
     * For Volley image requests. It needs no context, because it keeps no disk cache.
     */
    val requestQueue: RequestQueue by lazy {
        RequestQueue(NoCache(), BasicNetwork(HurlStack())).apply { start() }
    }

    fun performRequest(request: Request, callback: (Result, Response?) -> Unit) {
        enqueue(client, request, callback)
    }

    /**
     * The same, with the time in milliseconds of each OkHttp event of the call, keyed by the event
     * name ("callStart", "dnsStart", ...). The map is null on a transport failure.
     */
    fun performRequest(request: Request, callback: (Result, Response?, Map<String, Long>?) -> Unit) {
        val metrics = ConcurrentHashMap<String, Long>()
        val listener = MetricEventListener().also { it.callback = { _, name, time -> metrics[name] = time } }
        enqueue(client.newBuilder().eventListenerFactory(listener).build(), request) { result, response ->
            callback(result, response, response?.let { metrics })
        }
    }

    /**
     * Blocks until the response is read; null on a transport failure. The context is not used.
     */
    fun performRequest(context: Context, request: Request): Response? {
        return try {
            newCall(client, request).execute().use { toResponse(it) }
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * A URL OkHttp cannot parse is reported like a transport failure.
     */
    private fun enqueue(client: OkHttpClient, request: Request, callback: (Result, Response?) -> Unit) {
        val call = try {
            newCall(client, request)
        } catch (e: IllegalArgumentException) {
            callback(networkError(e), null)
            return
        }
        call.enqueue(ResponseCallback(callback))
    }

    private fun networkError(e: Exception) = Result(NetworkErrorDomain, -1, e.toString())

    private fun newCall(client: OkHttpClient, request: Request): Call {
        val body = if (request.method == HttpMethod.GET) null else request.body.toRequestBody(request.contentType.toMediaTypeOrNull())
        val okHttpRequest = okhttp3.Request.Builder()
            .url(request.url)
            .method(request.method.name, body)
            .apply { request.headers.forEach { (name, value) -> header(name, value) } }
            .build()
        return client.newCall(okHttpRequest).apply { timeout().timeout(request.timeoutSec.toLong(), TimeUnit.SECONDS) }
    }

    private fun toResponse(response: okhttp3.Response): Response {
        val headers = response.headers
        return Response(response.code, response.body?.bytes() ?: ByteArray(0), headers.names().associateWith { headers[it]!! })
    }

    private class ResponseCallback(private val callback: (Result, Response?) -> Unit) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(networkError(e), null)
        }

        override fun onResponse(call: Call, response: okhttp3.Response) {
            val received = try {
                response.use { toResponse(it) }
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }
            val result = if (received.isSuccess()) {
                Result.successResult
            } else {
                Result.makeServerErrorResult(received.statusCode, String(received.body).ifEmpty { response.message })
            }
            callback(result, received)
        }
    }
}
