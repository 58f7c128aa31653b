/*
 * What this JVM's TLS clients trust besides the usual certificate authorities: the self-signed certificates of the
 * servers in this folder (the S3 replacement, the support-server stand-in), so that several of them can be trusted at
 * once. Each add() makes the default TLS context, the HTTPS connections' default socket factory and their default
 * host name check take every certificate added so far.
 */
package replacement

import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.CopyOnWriteArraySet
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object Trust {
    private val certificates = CopyOnWriteArraySet<X509Certificate>()
    private val usualNames = HttpsURLConnection.getDefaultHostnameVerifier()

    @JvmStatic
    @Synchronized
    fun add(certificate: X509Certificate) {
        certificates += certificate
        val usual = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()
        val manager = object : X509TrustManager by usual {
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                if (chain[0] !in certificates) usual.checkServerTrusted(chain, authType)
            }
        }
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(manager), null) }
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        HttpsURLConnection.setDefaultHostnameVerifier { host, session ->
            session.peerCertificates[0] in certificates || usualNames.verify(host, session)
        }
    }
}
