/*
 * Service replacement: replaces the app's service (the API that com.draronor.android_sdk's AtlasAPI calls over
 * Retrofit). A small HTTP server on 127.0.0.1 that does the work of the endpoints the app calls: users (from a data
 * file such as users.json beside this file) with passwords it checks and remaining attempts, login keys it issues and
 * checks on later calls, SSO integrations, the sso/login and sso/verify flows, reset-password, users/me, reflections
 * it creates and stores, the upload authorisation (per-upload credentials granted on the S3 replacement), completed
 * (which decrypts the stored object with the key the app sends and compares its SHA-256), comments, reflection status
 * by id and by pairing id, trash, /v0/server-info, and the users' avatars (a small PNG of the colour the data file gives,
 * at the URL the login hands out); the integrations' logos are files beside the data file (logos/), served at that
 * path. Errors come as the bodies ResponseHandler parses:
 * {"message": code} or {"errors": [{"code", "login_error"}]}. The data file may hold stored reflections too.
 */
package replacement.service

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.cryptonode.jncryptor.AES256JNCryptorInputStream
import replacement.s3.S3Replacement

class ServiceReplacement(usersJson: String, private val s3: S3Replacement, val bucket: String = "discoverykit-uploads", private val files: File? = null) {

    /** A user of the data file; settings go out as the file gives them (the app's IrisLoginSettings names). */
    class User(json: JsonObject) {
        val id = json["id"].asInt
        val username: String = json["username"].asString
        val password: String? = json.text("password")
        val email: String? = json.text("email")
        val firstName: String? = json.text("first_name")
        val lastName: String? = json.text("last_name")
        val learningType: String? = json.text("learning_type")
        val salesArea: String? = json.text("sales_area")
        val temporary = json.text("is_temporary") == "true"
        val avatarColor: String? = json.text("avatar_color")
        val settings: JsonObject = (json.getAsJsonObject("settings") ?: JsonObject()).apply { if (!has("sso")) addProperty("sso", "default") }
        val ssoProviders: List<String> = json.getAsJsonArray("sso_providers")?.map { it.asString }.orEmpty()
        val maxAttempts = json["login_attempts"]?.asInt ?: 5
        var remainingAttempts = maxAttempts

        /** Provider name to the identity the user signs in with there. */
        val ssoLinks: MutableMap<String, String> = ConcurrentHashMap(json.getAsJsonObject("sso_links")?.entrySet()?.associate { it.key to it.value.asString }.orEmpty())
    }

    class Reflection(val id: Int, val owner: User, val title: String, val startedAt: String?, val pairingId: String?, val uuid: String, val lessonCode: String?) {
        @Volatile var trashed = false

        /** The authorised uploads by part: 1 from the primary device, 2 from the paired (secondary) one. */
        val videos: MutableMap<Int, Video> = ConcurrentHashMap()
    }

    class Video(val id: Int, val reflection: Reflection, val uploader: User, val vmk: String, val prefix: String, val encryptionKey: String?) {
        /** "uploading" until completed, then "ready" (hash matched), "error" (hash differs) or "undecryptable". */
        @Volatile var prepState = "uploading"
        @Volatile var sha256: String? = null
        @Volatile var fileSize: Long? = null
        val comments: MutableList<Comment> = CopyOnWriteArrayList()
    }

    data class Comment(val userId: Int, val body: String, val start: Double, val duration: Int)

    private class Session(val user: User)

    private class Failure(val status: Int, val body: Any) : Exception()

    private class Call(val exchange: HttpExchange, val groups: List<String>) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        fun json(): JsonObject = try { JsonParser.parseString(body).asJsonObject } catch (e: Exception) { fail(400, "atlas-JSON_parse") }
        fun form(name: String): String? = body.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { URLDecoder.decode(it[0], "UTF-8") == name }?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
    }

    private val gson = Gson()
    private val random = SecureRandom()
    private val data = JsonParser.parseString(usersJson).asJsonObject
    val users: List<User> = data.getAsJsonArray("users").map { User(it.asJsonObject) }
    private val integrations: JsonArray = data.getAsJsonArray("sso_integrations") ?: JsonArray()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val unlinked = ConcurrentHashMap<String, Pair<String, String>>()
    private val reflectionIds = AtomicInteger()
    private val videoIds = AtomicInteger()
    val reflections: MutableMap<Int, Reflection> = ConcurrentHashMap()

    init {
        // reflections that the data file gives (the system check's test account owns reflection 1)
        data.getAsJsonArray("reflections")?.map { it.asJsonObject }?.forEach { r ->
            val id = r["id"].asInt
            val owner = users.first { it.username == r.text("owner") }
            reflections[id] = Reflection(id, owner, r.text("title") ?: "", null, null, r.text("uuid") ?: "", null)
            reflectionIds.accumulateAndGet(id, ::maxOf)
        }
    }

    /** The addresses that reset-password mails went to. */
    val resetRequests: MutableList<String> = CopyOnWriteArrayList()

    private val routes: List<Triple<String, Regex, (Call) -> Pair<Int, Any?>>> = listOf(
        Triple("POST", Regex("/v1/mobile/login"), ::login),
        Triple("GET", Regex("/v1/users/me"), ::me),
        Triple("GET", Regex("/v1/mobile/sso_integrations"), { _ -> 200 to integrations.map { withLogoUrl(it.asJsonObject) } }),
        Triple("GET", Regex("/(logos/[\\w.-]+\\.png)"), { call -> 200 to (File(files, call.groups[0]).takeIf { it.isFile }?.readBytes() ?: fail(404, "atlas-not_found")) }),
        Triple("POST", Regex("/v1/mobile/sso/login"), ::ssoLogin),
        Triple("POST", Regex("/v1/mobile/sso/verify"), ::ssoVerify),
        Triple("POST", Regex("/v1/reset-password"), ::resetPassword),
        Triple("POST", Regex("/v1/mobile/reflections"), ::createReflection),
        Triple("GET", Regex("/v1/mobile/reflections/(\\d+)"), ::statusById),
        Triple("GET", Regex("/v1/mobile/reflections/pairing-id/([^/]+)"), ::statusByPairingId),
        Triple("DELETE", Regex("/v1/mobile/reflections/(\\d+)"), ::trash),
        Triple("POST", Regex("/v1/mobile/(primary|secondary)"), ::authoriseUpload),
        Triple("POST", Regex("/v1/mobile/completed"), ::completed),
        Triple("POST", Regex("/v1/mobile/comments"), ::comment),
        Triple("GET", Regex("/v1/avatars/(\\d+)\\.png"), ::avatar),
        Triple("GET", Regex("/v0/server-info"), { _ -> 200 to mapOf("name" to "service replacement", "time" to Instant.now().toString()) }),
    )

    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { handle(it) }
        executor = this@ServiceReplacement.executor
        start()
    }

    /** The base URL, as the system property discoverykit.server takes it. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val path = exchange.requestURI.path
            val route = routes.firstOrNull { it.first == exchange.requestMethod && it.second.matches(path) } ?: fail(404, "atlas-not_found")
            route.third(Call(exchange, route.second.matchEntire(path)!!.groupValues.drop(1)))
        } catch (e: Failure) {
            e.status to e.body
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("message" to e.toString())
        }
        val bytes = body as? ByteArray ?: body?.let { gson.toJson(it).toByteArray() }
        exchange.responseHeaders["Content-Type"] = if (body is ByteArray) "image/png" else "application/json"
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun login(call: Call): Pair<Int, Any?> {
        val request = call.json()
        val user = users.firstOrNull { it.username == request.text("username") } ?: throw Failure(401, loginErrors(null))
        synchronized(user) {
            if (user.remainingAttempts <= 0) fail(403, "atlas-too_many_login_attempts")
            if (user.password == null || user.password != request.text("password")) {
                user.remainingAttempts--
                throw Failure(401, loginErrors(user.remainingAttempts))
            }
            user.remainingAttempts = user.maxAttempts
        }
        return 200 to mapOf("data" to mapOf("login" to loginUser(user, if (user.temporary) "temporary" else "mobile")))
    }

    private fun me(call: Call): Pair<Int, Any?> {
        val user = session(call).user
        return 200 to mapOf("learning_type" to user.learningType, "settings" to user.settings)
    }

    /** The authorisation code is the identity the user signed in with at the provider; a linked one logs in. */
    private fun ssoLogin(call: Call): Pair<Int, Any?> {
        val request = call.json()
        val provider = request.text("provider_name")
        val identity = request.text("authorization_code")?.ifEmpty { null } ?: request.text("id_token")
        if (integrations.none { it.asJsonObject.text("name") == provider }) fail(404, "atlas-not_found")
        if (provider == null || identity.isNullOrEmpty()) throw Failure(401, loginErrors(null))
        val user = users.firstOrNull { it.ssoLinks[provider] == identity }
        if (user != null) return 200 to mapOf("sso_login" to mapOf("linked" to loginUser(user, "sso_integration_mobile")))
        val secret = token(32)
        unlinked[secret] = provider to identity
        return 200 to mapOf("sso_login" to mapOf("unlinked" to mapOf("shared_secret" to secret)))
    }

    /** Links the identity of an unlinked SSO login to the user of the login key. */
    private fun ssoVerify(call: Call): Pair<Int, Any?> {
        val user = session(call).user
        val (provider, identity) = unlinked.remove(call.json().text("shared_secret") ?: "") ?: fail(404, "atlas-not_found")
        user.ssoLinks[provider] = identity
        return 204 to null
    }

    private fun resetPassword(call: Call): Pair<Int, Any?> {
        val email = call.json().text("email")
        val user = users.firstOrNull { it.email != null && it.email.equals(email, ignoreCase = true) } ?: fail(404, "atlas-not_found")
        resetRequests += user.email!!
        return 204 to null
    }

    private fun createReflection(call: Call): Pair<Int, Any?> {
        val user = uploader(call)
        val request = call.json()
        val lessonCode = request.text("lesson_code")
        if (user.settings.text("lesson_codes") == "required" && lessonCode.isNullOrBlank()) fail(400, "atlas-missing_lesson_code")
        val reflection = Reflection(reflectionIds.incrementAndGet(), user, request.text("title") ?: "", request.text("started_at"),
            request.text("pairing_id"), request.text("uuid") ?: fail(400, "atlas-JSON_parse"), lessonCode)
        reflections[reflection.id] = reflection
        return 201 to mapOf("data" to mapOf("reflection" to mapOf("id" to reflection.id)))
    }

    /**
     * Primary: the caller's own reflection, by reflection_id. Secondary: the first other reflection with the request's
     * pairing_id (the primary device's). Grants the upload its own credentials on the S3 replacement.
     */
    private fun authoriseUpload(call: Call): Pair<Int, Any?> {
        val user = uploader(call)
        val request = call.json()
        val reflectionId = request["reflection_id"]?.takeIf { !it.isJsonNull }?.asInt
        val secondary = call.groups[0] == "secondary"
        val reflection = if (secondary) {
            val pairingId = request.text("pairing_id")
            reflections.values.filter { pairingId != null && it.pairingId == pairingId && it.id != reflectionId }.minByOrNull { it.id }
                ?: fail(404, "atlas-secondary_cannot_find_the_reflection")
        } else {
            val reflection = reflections[reflectionId] ?: fail(404, "atlas-not_found")
            if (reflection.owner !== user) fail(403, "atlas-cannot_update_a_reflection_you_dont_own")
            reflection
        }
        if (reflection.trashed) fail(404, "atlas-bad_foreign_key_points_to_deleted_resource")
        val videoId = videoIds.incrementAndGet()
        val grant = S3Replacement.Grant("AKIA" + token(16).uppercase(), token(40), token(64), bucket,
            "reflections/${reflection.id}/videos/$videoId", Instant.now().epochSecond + 3600)
        s3.grant(grant)
        val video = Video(videoId, reflection, user, token(32), grant.prefix, request.text("encryption_key"))
        reflection.videos[if (secondary) 2 else 1] = video
        val parameters = mapOf("object_name_prefix" to grant.prefix, "secret_access_key" to grant.secretKey, "access_key" to grant.accessKey,
            "security_token" to grant.token, "bucket" to bucket, "endpoint" to s3.endpoint, "expires" to grant.expires)
        return 200 to mapOf("data" to mapOf("upload" to mapOf("video_id" to videoId, "vmk" to video.vmk, "parameters" to parameters)))
    }

    /** Decrypts the uploaded object with the key the app sends and compares its SHA-256 with the app's. */
    private fun completed(call: Call): Pair<Int, Any?> {
        val user = session(call).user
        val video = videos().firstOrNull { it.vmk == call.form("vmk") } ?: fail(404, "atlas-not_found")
        if (video.uploader !== user) fail(403, "atlas-cannot_update_a_reflection_you_dont_own")
        val stored = s3.objectsUnder(bucket, video.prefix).values.firstOrNull() ?: fail(400, "atlas-uploaded_file_invalid")
        video.sha256 = call.header("x-atlas-mobile-sha256")
        video.fileSize = call.form("filesize")?.toLongOrNull()
        video.prepState = try {
            val password = String(Base64.getMimeDecoder().decode(call.header("x-hermes-ios-decryption-key") ?: video.encryptionKey))
            val plain = AES256JNCryptorInputStream(stored.inputStream(), password.toCharArray()).use { it.readBytes() }
            val hash = MessageDigest.getInstance("SHA-256").digest(plain).joinToString("") { "%02x".format(it) }
            if (hash.equals(video.sha256, ignoreCase = true)) "ready" else "error"
        } catch (e: Exception) {
            "undecryptable"
        }
        return 200 to mapOf("data" to mapOf("video" to mapOf("id" to video.id) + status(video)))
    }

    private fun comment(call: Call): Pair<Int, Any?> {
        val user = session(call).user
        val request = call.json()
        if (request["user_id"]?.asInt != user.id) fail(403, "atlas-cannot_update_a_reflection_you_dont_own")
        val video = videos().firstOrNull { it.id == request["video_id"]?.asInt } ?: fail(404, "atlas-not_found")
        video.comments += Comment(user.id, request.text("body") ?: "", request["start"]?.asDouble ?: 0.0, request["duration"]?.asInt ?: 0)
        return 201 to null
    }

    private fun avatar(call: Call): Pair<Int, Any?> {
        val color = users.firstOrNull { it.id == call.groups[0].toInt() }?.avatarColor ?: fail(404, "atlas-not_found")
        val image = BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = Color.decode(color); fillRect(0, 0, 24, 24); dispose() }
        return 200 to ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun statusById(call: Call): Pair<Int, Any?> {
        val user = session(call).user
        val reflection = reflections[call.groups[0].toInt()]?.takeIf { it.owner === user } ?: fail(404, "atlas-not_found")
        return 200 to status(reflection.videos[1])
    }

    private fun statusByPairingId(call: Call): Pair<Int, Any?> {
        session(call)
        val video = reflections.values.filter { it.pairingId == call.groups[0] }.firstNotNullOfOrNull { it.videos[2] }
            ?: fail(404, "atlas-secondary_cannot_find_the_reflection")
        return 200 to status(video)
    }

    private fun trash(call: Call): Pair<Int, Any?> {
        val user = session(call).user
        val reflection = reflections[call.groups[0].toInt()] ?: fail(404, "atlas-not_found")
        if (reflection.owner !== user) fail(403, "atlas-cannot_update_a_reflection_you_dont_own")
        if (call.exchange.requestURI.query.orEmpty().split('&').none { it == "delete=trashing" }) fail(400, "atlas-JSON_parse")
        reflection.trashed = true
        return 204 to null
    }

    private fun status(video: Video?): Map<String, Any> {
        val prepState = video?.prepState ?: "waiting"
        val status = when (prepState) {
            "waiting", "uploading" -> "waiting_for_dk"
            "ready" -> "hash_match"
            else -> "hash_mismatch"
        }
        return mapOf("reflection_status" to mapOf("status" to status, "prep_state_minimum" to prepState))
    }

    private fun loginUser(user: User, mode: String): Map<String, Any?> {
        val key = token(40)
        sessions[key] = Session(user)
        val ssoRequired = user.settings.text("sso").let { it == "required_any_provider" || it == "required_organization_provider" }
        val any = user.settings.text("sso") == "required_any_provider"
        val linked = user.ssoLinks.keys.any { any || it in user.ssoProviders }
        val requireSso = if (!ssoRequired) null else mapOf("any" to any, "providers" to user.ssoProviders,
            "status" to if (linked) "suitably_linked" else "not_suitably_linked_with_password")
        return mapOf(
            "user" to mapOf("id" to user.id, "username" to user.username, "first_name" to user.firstName, "last_name" to user.lastName,
                "avatar" to user.avatarColor?.let { mapOf("s3uri" to mapOf("url" to "${url}v1/avatars/${user.id}.png")) }),
            "authorization" to mapOf("key" to key, "is_temporary" to user.temporary, "mode" to mode, "require_sso" to requireSso),
            "settings" to user.settings,
            "sso_associations" to user.ssoLinks.keys.map { mapOf("provider" to it) },
            "sales_area" to user.salesArea,
        )
    }

    /** A logo given as a path of the data file's folder is served here, at that path. */
    private fun withLogoUrl(integration: JsonObject): JsonObject = integration.deepCopy().apply {
        text("logo")?.takeIf { !it.contains("://") }?.let { addProperty("logo", url + it) }
    }

    private fun loginErrors(remainingAttempts: Int?): Any = mapOf("errors" to listOf(mapOf("code" to "atlas-invalid_login",
        "login_error" to mapOf("invalid_login" to mapOf("remaining_attempts" to remainingAttempts)))))

    private fun session(call: Call): Session = sessions[call.header("Authorization") ?: ""] ?: fail(401, "atlas-invalid_session")

    /** The user of the login key, refused when the authorisation is temporary. */
    private fun uploader(call: Call): User =
        session(call).user.also { if (it.temporary) fail(403, "atlas-forbidden_for_temporary_authorizations") }

    private fun videos() = reflections.values.flatMap { it.videos.values }

    private fun token(length: Int) = (1..length).map { "0123456789abcdefghijklmnopqrstuvwxyz"[random.nextInt(36)] }.joinToString("")

    private companion object {
        fun fail(status: Int, code: String): Nothing = throw Failure(status, mapOf("message" to code))

        fun JsonObject.text(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
    }
}
