/*
 * Starts the replacements of this folder together: the service replacement (replaces the app's service), the S3
 * replacement (replaces Amazon S3) and the sign-in service stand-in (the identity providers' sign-in pages), on random
 * free ports of 127.0.0.1. It makes this JVM trust the S3 replacement's certificate and points the app at the service
 * through the system property discoverykit.server, which AtlasAPIBuilder reads, and at the sign-in pages through
 * discoverykit.idp, which Sso reads. Used by the tests and by the README's start command.
 */
package replacement

import java.io.File
import replacement.idp.IdentityProvider
import replacement.s3.S3Replacement
import replacement.service.ServiceReplacement

object Replacements {
    const val SERVER_PROPERTY = "discoverykit.server"
    const val IDP_PROPERTY = "discoverykit.idp"

    /** The running replacements: the service's base URL is service.url, the S3 endpoint s3.endpoint ("127.0.0.1:<port>"). */
    class Running(val service: ServiceReplacement, val s3: S3Replacement, val idp: IdentityProvider) {
        fun stop() {
            service.stop()
            s3.stop()
            idp.stop()
            System.clearProperty(SERVER_PROPERTY)
            System.clearProperty(IDP_PROPERTY)
        }
    }

    /** stubs/replacement, seen from the repository root or from a module folder (Maven runs the tests in android-app/). */
    fun folder(): File = listOf(File("stubs/replacement"), File("../stubs/replacement")).firstOrNull { it.isDirectory }
        ?: error("stubs/replacement is not found from ${File("").absolutePath}")

    /** Starts them with the users (and SSO integrations) of the given data file. */
    fun start(users: File = File(folder(), "service/users.json")): Running {
        val s3 = S3Replacement(File(folder(), "s3/s3.p12"))
        s3.trustItself()
        val service = ServiceReplacement(users.readText(), s3, files = users.absoluteFile.parentFile)
        val idp = IdentityProvider()
        System.setProperty(SERVER_PROPERTY, service.url)
        System.setProperty(IDP_PROPERTY, idp.url)
        return Running(service, s3, idp)
    }
}
