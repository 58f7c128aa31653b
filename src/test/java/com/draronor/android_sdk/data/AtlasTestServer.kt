package com.draronor.android_sdk.data

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The service's place in tests: an HTTP server on this machine that answers every request with [status] and [body]
 * and records the paths and Authorization headers; the setting AtlasAPIBuilder.SERVER_PROPERTY points the app at it
 * while it is open.
 */
class AtlasTestServer(var status: Int = 200, var body: String = "{}") : Closeable {
    val paths = mutableListOf<String>()
    val authorizations = mutableListOf<String?>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            paths += exchange.requestURI.path
            authorizations += exchange.requestHeaders.getFirst("Authorization")
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    init {
        System.setProperty(AtlasAPIBuilder.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}/")
    }

    override fun close() {
        System.clearProperty(AtlasAPIBuilder.SERVER_PROPERTY)
        server.stop(0)
    }
}
