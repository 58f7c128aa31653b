package replacement.support;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * The remote-support SDK's TLS sockets on the JVM. The platform factory needs Android's native TLS
 * provider, which Robolectric lacks, and rejects the JVM's sockets; this hands out a socket of the
 * JVM's default TLS context instead, which SupportServer.trustOnThisJvm makes trust the stand-in.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory
{
	@Implementation
	protected Socket createSocket() throws IOException
	{
		try
		{
			return SSLContext.getDefault().getSocketFactory().createSocket();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}
}
