/*
 * Sign-in service stand-in: the identity providers' sign-in pages (Microsoft, SURFconext and the other providers the
 * app sends to OAuthWebActivity). A plain HTTP server on 127.0.0.1, not a rebuilt identity provider: no accounts, no
 * passwords, no tokens. GET /<provider>/authorize with an authorisation-code request (response_type=code, client_id,
 * redirect_uri) answers a sign-in form; posting the form with an identity answers a redirect to redirect_uri with
 * code=<that identity> (and the request's state): the code is the identity, as the service replacement takes it in
 * sso/login. The app finds it through the system property discoverykit.idp, read in com.draronor.discoverykit.sso.Sso.
 */
package replacement.idp

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder

class IdentityProvider {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { handle(it) }
        start()
    }

    /** The base URL, as the system property discoverykit.idp takes it. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val request = fields(exchange.requestURI.rawQuery) + fields(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val provider = Regex("/([^/]+)/authorize").matchEntire(exchange.requestURI.path)?.groupValues?.get(1)
        val redirect = request["redirect_uri"].orEmpty()
        val identity = request["identity"].orEmpty().trim()
        val (status, page) = when {
            provider == null -> 404 to "Not found"
            request["response_type"] != "code" || request["client_id"].isNullOrEmpty() || redirect.isEmpty() -> 400 to "invalid_request"
            exchange.requestMethod != "POST" || identity.isEmpty() -> 200 to
                "<html><body><h1>Sign in to $provider</h1><form method=\"post\" action=\"${exchange.requestURI.rawPath}?${exchange.requestURI.rawQuery}\">" +
                "<input name=\"identity\"><button type=\"submit\">Sign in</button></form></body></html>"
            else -> {
                val state = request["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
                exchange.responseHeaders["Location"] = redirect + (if ('?' in redirect) "&" else "?") +
                    "code=" + URLEncoder.encode(identity, "UTF-8") + state
                302 to ""
            }
        }
        val bytes = page.toByteArray()
        exchange.responseHeaders["Content-Type"] = "text/html; charset=utf-8"
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun fields(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2) }.associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
}
