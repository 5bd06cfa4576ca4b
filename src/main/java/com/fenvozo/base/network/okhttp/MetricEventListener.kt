/*
 * Reports OkHttp call lifecycle events to one optional callback, tagging each with the event's
 * name. Every override first calls the base EventListener method. Then, if callback is set, it
 * hands the callback, the Call and the event name to CallEventNotifier.invokeWithTimestamp, which
 * supplies the Long argument. Event details such as addresses, exceptions and byte counts are
 * dropped, so the callback sees only the call and the name. The class is its own factory, so all
 * calls routed through it share this one instance and its callback.
 */
package com.fenvozo.base.network.okhttp

import com.fenvozo.base.CallEventNotifier
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * It can be registered either as a listener or as a factory; both routes end in this same object.
 */
class MetricEventListener : EventListener(), EventListener.Factory {
    /**
     * Null mutes every event. Because the instance is shared, replacing the callback also
     * redirects events from calls already in flight.
     */
    var callback: ((Call, String, Long) -> Unit)? = null
    /**
     * One of callEnd or callFailed closes each call, so a consumer can treat either name as the
     * end of that call's events.
     */
    override fun callEnd(call: Call) {
        super.callEnd(call)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "callEnd") }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "callFailed") }
    }

    /**
     * callStart is the first event of a call, raised before proxy selection and DNS.
     */
    override fun callStart(call: Call) {
        super.callStart(call)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "callStart") }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "connectEnd") }
    }

    /**
     * OkHttp may follow this with another connectStart when it tries a different route, so one
     * call can report several connect attempts.
     */
    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "connectFailed") }
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "connectStart") }
    }

    /**
     * For a pooled connection this fires without any preceding DNS or connect events.
     */
    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "connectionAcquired") }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "connectionReleased") }
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "dnsEnd") }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "dnsStart") }
    }

    override fun proxySelectEnd(call: Call, url: HttpUrl, proxies: List<Proxy>) {
        super.proxySelectEnd(call, url, proxies)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "proxySelectEnd") }
    }

    override fun proxySelectStart(call: Call, url: HttpUrl) {
        super.proxySelectStart(call, url)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "proxySelectStart") }
    }

    /**
     * The byte count is discarded; only the event name is reported.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "requestBodyEnd") }
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "requestBodyStart") }
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        super.requestFailed(call, ioe)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "requestFailed") }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "requestHeadersEnd") }
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "requestHeadersStart") }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "responseBodyEnd") }
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "responseBodyStart") }
    }

    /**
     * The exception is not passed on, so requestFailed and responseFailed report only that a
     * failure happened, not its cause.
     */
    override fun responseFailed(call: Call, ioe: IOException) {
        super.responseFailed(call, ioe)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "responseFailed") }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "responseHeadersEnd") }
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "responseHeadersStart") }
    }

    /**
     * Secure connect events occur only for TLS connections, between connectStart and connectEnd.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "secureConnectEnd") }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        callback?.let { CallEventNotifier.invokeWithTimestamp(it, call, "secureConnectStart") }
    }

    /**
     * Returning this instead of a new listener means events from concurrent calls interleave on
     * the one callback. They can be told apart only by the Call argument.
     */
    override fun create(call: Call): EventListener {
        return this
    }
}
