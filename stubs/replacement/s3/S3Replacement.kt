/*
 * S3 replacement: replaces Amazon S3 for the app's uploads (IrisUploader: AWS TransferUtility through AmazonS3Client).
 * An S3-compatible object store on 127.0.0.1 over HTTPS (the self-signed certificate in s3.p12 beside this file; its
 * password is "replacement"), path-style as the SDK addresses an IP endpoint, for the calls TransferUtility makes:
 * PutObject and the multipart upload (initiate, upload part, complete, abort). It keeps the bytes it receives and
 * accepts only the per-upload credentials the service replacement grants (access key id, session token, expiry,
 * bucket and object prefix), checking the SigV4 signature of each request and of each aws-chunked payload chunk.
 */
package replacement.s3

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import replacement.Trust

/**
 * Serves S3 requests over HTTPS on the loopback address. For each request, handle splits the path
 * into bucket and key, authorise checks the grant and the SigV4 signature, and payload reads and
 * verifies the body; the method then selects PutObject or a multipart step. Objects and open
 * uploads are kept only in memory, in concurrent maps shared by the threads of one cached pool.
 * grant must register an access key before requests signed with it succeed, and trustItself must
 * run before this JVM's clients connect.
 */
class S3Replacement(keyStoreFile: File, password: CharArray = "replacement".toCharArray()) {

    /** What one upload may do: write under bucket/prefix/ until expires (epoch seconds). */
    class Grant(val accessKey: String, val secretKey: String, val token: String, val bucket: String, val prefix: String, val expires: Long)

    private class Upload(val bucket: String, val key: String, val parts: MutableMap<Int, ByteArray> = ConcurrentHashMap())

    private class Signing(val date: String, val scope: String, val key: ByteArray, val signature: String)

    private class S3Error(val status: Int, val code: String, message: String) : Exception(message)

    /** The stored objects, by "bucket/key". */
    val objects: MutableMap<String, ByteArray> = ConcurrentHashMap()
    private val grants = ConcurrentHashMap<String, Grant>()
    private val uploads = ConcurrentHashMap<String, Upload>()
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val server: HttpsServer
    private val certificate: X509Certificate

    /** The endpoint the service hands out: an IP address, so that the SDK uses path-style addressing. */
    val endpoint: String get() = "127.0.0.1:${server.address.port}"

    init {
        val keyStore = KeyStore.getInstance("PKCS12").apply { keyStoreFile.inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val serverContext = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        certificate = keyStore.getCertificate(keyStore.aliases().nextElement()) as X509Certificate
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(serverContext)
        server.createContext("/") { handle(it) }
        server.executor = executor
        server.start()
    }

    /** Makes this JVM's HTTPS clients trust this replacement's certificate, besides the others of replacement.Trust. */
    fun trustItself() = Trust.add(certificate)

    fun grant(grant: Grant) {
        grants[grant.accessKey] = grant
    }

    /** The objects stored under bucket/prefix/, by key. */
    fun objectsUnder(bucket: String, prefix: String): Map<String, ByteArray> =
        objects.filterKeys { it.startsWith("$bucket/$prefix/") }.mapKeys { it.key.substringAfter('/') }

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.removePrefix("/")
            val bucket = path.substringBefore('/')
            val key = path.substringAfter('/', "")
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .map { it.substringBefore('=') to it.substringAfter('=', "") }
            val params = query.toMap()
            val signing = authorise(exchange, bucket, key, query)
            val body = payload(exchange, signing)
            val uploadId = params["uploadId"]
            val upload = uploadId?.let { uploads[it]?.takeIf { it.bucket == bucket && it.key == key } }
            if (uploadId != null && upload == null) throw S3Error(404, "NoSuchUpload", "No such upload: $uploadId")
            // Only PutObject, upload part, initiate, complete and abort are served. GET, HEAD,
            // object DELETE and listings fall through to 405 MethodNotAllowed, whereas S3 serves
            // them.
            when {
                exchange.requestMethod == "PUT" && upload == null -> {
                    objects["$bucket/$key"] = body
                    reply(exchange, 200, etag = md5(body).hex())
                }
                exchange.requestMethod == "PUT" -> {
                    val number = params["partNumber"]?.toIntOrNull() ?: throw S3Error(400, "InvalidArgument", "No part number")
                    upload!!.parts[number] = body
                    reply(exchange, 200, etag = md5(body).hex())
                }
                exchange.requestMethod == "POST" && "uploads" in params -> {
                    val id = UUID.randomUUID().toString().replace("-", "")
                    uploads[id] = Upload(bucket, key)
                    reply(exchange, 200, "<InitiateMultipartUploadResult><Bucket>$bucket</Bucket><Key>${xml(key)}</Key>" +
                            "<UploadId>$id</UploadId></InitiateMultipartUploadResult>")
                }
                exchange.requestMethod == "POST" && upload != null -> {
                    val listed = Regex("<Part>(.*?)</Part>", RegexOption.DOT_MATCHES_ALL).findAll(String(body)).map { part ->
                        val number = Regex("<PartNumber>(\\d+)</PartNumber>").find(part.value)?.groupValues?.get(1)?.toInt()
                        val etag = Regex("<ETag>(.*?)</ETag>").find(part.value)?.groupValues?.get(1)?.replace("&quot;", "")?.trim('"')
                        number to etag
                    }.toList()
                    val numbers = listed.map { it.first ?: throw S3Error(400, "MalformedXML", "A part has no number") }
                    // Part sizes are not checked, so parts of any size are joined here. S3 instead
                    // answers EntityTooSmall when any part but the last is under 5 MB.
                    if (listed.isEmpty()) throw S3Error(400, "MalformedXML", "No parts listed")
                    if (numbers != numbers.sorted().distinct()) throw S3Error(400, "InvalidPartOrder", "Parts are not in ascending order")
                    val parts = listed.map { (number, etag) ->
                        upload.parts[number]?.takeIf { md5(it).hex() == etag } ?: throw S3Error(400, "InvalidPart", "Part $number is missing or its ETag differs")
                    }
                    objects["$bucket/$key"] = ByteArrayOutputStream().apply { parts.forEach { write(it) } }.toByteArray()
                    uploads.remove(uploadId)
                    val etag = md5(ByteArrayOutputStream().apply { parts.forEach { write(md5(it)) } }.toByteArray()).hex() + "-" + parts.size
                    reply(exchange, 200, "<CompleteMultipartUploadResult><Location>https://$endpoint/$bucket/${xml(key)}</Location>" +
                            "<Bucket>$bucket</Bucket><Key>${xml(key)}</Key><ETag>\"$etag\"</ETag></CompleteMultipartUploadResult>")
                }
                exchange.requestMethod == "DELETE" && upload != null -> {
                    uploads.remove(uploadId)
                    reply(exchange, 204)
                }
                else -> throw S3Error(405, "MethodNotAllowed", "${exchange.requestMethod} is not allowed here")
            }
        } catch (e: S3Error) {
            reply(exchange, e.status, "<Error><Code>${e.code}</Code><Message>${xml(e.message.orEmpty())}</Message>" +
                    "<RequestId>${UUID.randomUUID()}</RequestId></Error>")
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, 500, "<Error><Code>InternalError</Code><Message>${xml(e.toString())}</Message></Error>")
        }
    }

    /** Checks the credentials and the SigV4 signature of the request's Authorization header against its grant. */
    private fun authorise(exchange: HttpExchange, bucket: String, key: String, query: List<Pair<String, String>>): Signing {
        val headers = exchange.requestHeaders
        // Only the Authorization header is read. A request signed in its query string, such as a
        // presigned URL carrying X-Amz-Signature, is refused here as anonymous, whereas S3 accepts
        // it.
        val authorization = headers.getFirst("Authorization") ?: throw S3Error(403, "AccessDenied", "Anonymous access is refused")
        if (!authorization.startsWith("AWS4-HMAC-SHA256 ")) throw S3Error(400, "AuthorizationHeaderMalformed", "Only SigV4 is accepted")
        val fields = authorization.substringAfter(' ').split(',').associate { it.trim().substringBefore('=') to it.trim().substringAfter('=') }
        val credential = fields["Credential"].orEmpty().split('/')
        if (credential.size != 5) throw S3Error(400, "AuthorizationHeaderMalformed", "Malformed credential")
        val grant = grants[credential[0]] ?: throw S3Error(403, "InvalidAccessKeyId", "Unknown access key ${credential[0]}")
        if (headers.getFirst("x-amz-security-token") != grant.token) throw S3Error(400, "InvalidToken", "The security token is invalid")
        if (System.currentTimeMillis() / 1000 > grant.expires) throw S3Error(400, "ExpiredToken", "The credentials have expired")
        if (bucket != grant.bucket || !key.startsWith(grant.prefix + "/")) throw S3Error(403, "AccessDenied", "Not granted: $bucket/$key")
        val signedHeaders = fields["SignedHeaders"].orEmpty()
        val canonicalHeaders = signedHeaders.split(';').joinToString("") { name ->
            "$name:${headers[name].orEmpty().joinToString(",").replace(Regex("\\s+"), " ").trim()}\n"
        }
        val canonicalQuery = query.sortedWith(compareBy({ it.first }, { it.second })).joinToString("&") { "${it.first}=${it.second}" }
        val canonicalRequest = listOf(exchange.requestMethod, exchange.requestURI.rawPath, canonicalQuery, canonicalHeaders,
            signedHeaders, headers.getFirst("x-amz-content-sha256") ?: "UNSIGNED-PAYLOAD").joinToString("\n")
        // x-amz-date is used only in the string to sign and in the chunk signatures. S3 refuses a
        // request dated too far from its own clock (RequestTimeTooSkewed), but here any date is
        // accepted while the grant has not expired.
        val date = headers.getFirst("x-amz-date").orEmpty()
        val scope = credential.drop(1).joinToString("/")
        val signingKey = credential.drop(1).fold(("AWS4" + grant.secretKey).toByteArray()) { k, part -> hmac(k, part) }
        val signature = hmac(signingKey, "AWS4-HMAC-SHA256\n$date\n$scope\n${sha256(canonicalRequest.toByteArray()).hex()}").hex()
        if (signature != fields["Signature"]) throw S3Error(403, "SignatureDoesNotMatch", "The request signature does not match")
        return Signing(date, scope, signingKey, signature)
    }

    /** The request's bytes, decoded from aws-chunked (each chunk's signature checked) and checked against its hashes. */
    private fun payload(exchange: HttpExchange, signing: Signing): ByteArray {
        val raw = exchange.requestBody.readBytes()
        val headers = exchange.requestHeaders
        val body = when (val declared = headers.getFirst("x-amz-content-sha256")) {
            "STREAMING-AWS4-HMAC-SHA256-PAYLOAD" -> unchunk(raw, signing).also { body ->
                if (headers.getFirst("x-amz-decoded-content-length")?.toLongOrNull() != body.size.toLong()) {
                    throw S3Error(400, "IncompleteBody", "The decoded length differs")
                }
            }
            null, "UNSIGNED-PAYLOAD" -> raw
            else -> raw.also { if (sha256(it).hex() != declared) throw S3Error(400, "XAmzContentSHA256Mismatch", "The content hash differs") }
        }
        headers.getFirst("Content-MD5")?.let {
            if (it != Base64.getEncoder().encodeToString(md5(body))) throw S3Error(400, "BadDigest", "The Content-MD5 differs")
        }
        return body
    }

    private fun unchunk(raw: ByteArray, signing: Signing): ByteArray {
        val out = ByteArrayOutputStream()
        var position = 0
        var previous = signing.signature
        val emptyHash = sha256(ByteArray(0)).hex()
        while (true) {
            var lineEnd = position
            while (lineEnd + 1 < raw.size && !(raw[lineEnd] == '\r'.code.toByte() && raw[lineEnd + 1] == '\n'.code.toByte())) lineEnd++
            val header = String(raw, position, lineEnd - position, Charsets.US_ASCII)
            val size = header.substringBefore(';').toIntOrNull(16) ?: throw S3Error(400, "IncompleteBody", "Malformed chunk")
            if (lineEnd + 2 + size > raw.size) throw S3Error(400, "IncompleteBody", "A chunk is cut short")
            val chunk = raw.copyOfRange(lineEnd + 2, lineEnd + 2 + size)
            val expected = hmac(signing.key, "AWS4-HMAC-SHA256-PAYLOAD\n${signing.date}\n${signing.scope}\n$previous\n" +
                    "$emptyHash\n${sha256(chunk).hex()}").hex()
            if (header.substringAfter("chunk-signature=") != expected) throw S3Error(403, "SignatureDoesNotMatch", "A chunk signature does not match")
            out.write(chunk)
            previous = expected
            position = lineEnd + 2 + size + 2
            if (size == 0) return out.toByteArray()
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, xmlBody: String? = null, etag: String? = null) {
        val bytes = xmlBody?.let { "<?xml version=\"1.0\" encoding=\"UTF-8\"?>$it".toByteArray() }
        etag?.let { exchange.responseHeaders["ETag"] = "\"$it\"" }
        if (bytes != null) exchange.responseHeaders["Content-Type"] = "application/xml"
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun sha256(data: ByteArray) = MessageDigest.getInstance("SHA-256").digest(data)

    private fun md5(data: ByteArray) = MessageDigest.getInstance("MD5").digest(data)

    private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }
}
