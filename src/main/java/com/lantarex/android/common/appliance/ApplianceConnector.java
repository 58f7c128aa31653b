/*
 * Opens connections to an appliance: URL connections carrying a User-Agent header and Firebase
 * performance instrumentation, and TLS sockets that complete a protocol handshake. connectSocket
 * connects, checks the hostname against the session and sends an HTTP CONNECT upgrade; if the
 * status is not 101 it reconnects and tries a GET handshake instead. Failures are logged and
 * surface as ApplianceException with an ErrorCode. On success the read timeout is removed, and the
 * socket is returned with its data streams.
 */
package com.lantarex.android.common.appliance;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.DeviceInfo;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class ApplianceConnector
{
	private static final String logTag = "d";
	
	private ApplianceConnector() { }

	private static void closeQuietly(Socket s)
	{
		try
		{
			s.close();
		}
		catch (IOException ignored)
		{
		}
	}
	
	public static HttpsURLConnection openSecureConnection(final String url) throws IOException
	{
		// Assumes an https URL; otherwise the cast throws ClassCastException.
		return (HttpsURLConnection) openConnection(url);
	}

	public static HttpURLConnection openConnection(final String url) throws IOException
	{
		final URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
		connection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
		return (HttpURLConnection) connection;
	}
	
	/**
	 * validateCerts selects a validating or non-validating factory; both get a 5 second handshake
	 * timeout and a session cache built from the context.
	 */
	public static ConnectionStreams connectSocket(
		Context context, 
		boolean validateCerts,
		String host,
		int port,
		String companyName,
		String upgrade) throws ApplianceException
	{
		BlogLogger.debug(logTag, "Opening SSL socket to appliance.");
		
		final ConnectionStreams streams = new ConnectionStreams();
		
		SSLCertificateSocketFactory sslFactory;
		if (!validateCerts)
		{
			BlogLogger.warn(logTag, "SSL Validation is turned OFF.");
			sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getInsecure(5 * 1000, new SSLSessionCache(context));
		}
		else 
		{
			BlogLogger.info(logTag, "SSL Validation is turned ON.");
			sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(5 * 1000, new SSLSessionCache(context));
		}
		
		InetSocketAddress socketAddress = new InetSocketAddress(host, port);
		
		// An unresolved address fails with HOST_NOT_FOUND before any socket is created.
		if (socketAddress.isUnresolved()) {
			throw new ApplianceException(ErrorCode.HOST_NOT_FOUND);
		}

		SSLSocket socket;
		try
		{
			socket = (SSLSocket) sslFactory.createSocket();
			// Reads during the handshake time out after 30 seconds; the timeout is reset to 0,
			// meaning none, before returning.
			socket.setSoTimeout(30 * 1000);
		}
		catch (IOException e)
		{
			BlogLogger.errorStackTrace(logTag, e);
			throw new ApplianceException(ErrorCode.UNKNOWN);
		}

		// Enables every protocol the socket supports, not only the default set.
		socket.setEnabledProtocols(socket.getSupportedProtocols());

		try
		{
			// Connect waits at most 3 seconds; any failure, including a timeout, maps to
			// TIMED_OUT.
			socket.connect(socketAddress, 3000);
			if (!socket.isConnected())
				throw new IOException("Connection failed.");
		}
		catch (IOException e)
		{
			BlogLogger.errorStackTrace(logTag, e);
			closeQuietly(socket);
			throw new ApplianceException(ErrorCode.TIMED_OUT);
		}

		SSLSession currSession = socket.getSession();
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

		// The hostname is checked against the session with the platform default verifier; a
		// mismatch maps to SSL_ERROR.
		if(!hv.verify(host, currSession))
		{
			closeQuietly(socket);
			throw new ApplianceException(ErrorCode.SSL_ERROR);
		}
			

		String response;
		streams.socket = socket;

		try
		{
			streams.input = new DataInputStream(streams.socket.getInputStream());
			streams.output = new DataOutputStream(streams.socket.getOutputStream());			
			
			// The Upgrade header carries the caller's upgrade string, such as the protocol name
			// ApplianceClient gets from getCompanyName.
			final String requestFormat = "CONNECT /ns HTTP/1.1\r\nHost: %s\r\nConnection: Upgrade\r\nUpgrade: %s\r\n\r\n";
			final String upgradeString = String.format(requestFormat, host, upgrade);
			streams.output.write(upgradeString.getBytes());
			streams.output.flush();
			
			final StringBuilder sb = new StringBuilder();
			
			// Reads one byte at a time up to the blank line that ends the headers, so no body
			// bytes are consumed here.
			while (!sb.toString().endsWith("\r\n\r\n"))
			{
				sb.append((char) streams.input.readByte());
			}
			
			response = sb.toString();
			
			// A body is skipped by its Content-Length; 16 is the length of "Content-Length: ", so
			// a header "Content-Length: 42\r\n" parses to 42.
			if (response.contains("Content-Length: "))
			{
				final int offset = response.indexOf("Content-Length: ") + 16;
				final String lenString = response.substring(offset, response.indexOf("\r\n", offset));
				final long len = Long.parseLong(lenString);
				streams.input.skip(len);
			}
		}
		catch (SocketTimeoutException ste)
		{
			BlogLogger.errorStackTrace(logTag, ste);
			closeQuietly(socket);
			throw new ApplianceException(ErrorCode.TIMED_OUT);
		}
		catch (IOException ioe)
		{
			BlogLogger.errorStackTrace(logTag, ioe);
			closeQuietly(socket);
			throw new ApplianceException(ErrorCode.UNKNOWN);
		}

		// In a status line such as "HTTP/1.1 101 Switching Protocols", characters 9 to 11 are the
		// code "101".
		final String statusCode = response.substring(9, 12);
		if (statusCode.equals("101"))
		{
			BlogLogger.info(logTag, "Successful CONNECT handshake.");
		}
		else
		{
			// The fallback opens a new connection with the same timeouts and hostname check, then
			// sends a GET whose body carries the company name and upgrade string.
			BlogLogger.info(logTag, "Failed CONNECT handshake, falling back to GET handshake...");
			try
			{
				streams.socket.close();

				try
				{
					socket = (SSLSocket) sslFactory.createSocket();
					socket.setSoTimeout(30 * 1000);
				}
				catch (IOException e)
				{
					BlogLogger.errorStackTrace(logTag, e);
					throw new ApplianceException(ErrorCode.UNKNOWN);
				}

				socket.setEnabledProtocols(socket.getSupportedProtocols());

				try
				{
					socket.connect(socketAddress, 3000);
					if (!socket.isConnected())
						throw new IOException("Connection failed.");
				}
				catch (IOException e)
				{
					BlogLogger.errorStackTrace(logTag, e);
					closeQuietly(socket);
					throw new ApplianceException(ErrorCode.TIMED_OUT);
				}

				currSession = socket.getSession();

				if(!hv.verify(host, currSession))
				{
					closeQuietly(socket);
					throw new ApplianceException(ErrorCode.SSL_ERROR);
				}
					
				streams.socket = socket;
				streams.input = new DataInputStream(streams.socket.getInputStream());
				streams.output = new DataOutputStream(streams.socket.getOutputStream());
				
				final String getFormat = "GET /ns HTTP/1.1\r\n\r\nNS01%s\n%s\n";
				final String fallbackString = String.format(getFormat, companyName, upgrade);
				streams.output.write(fallbackString.getBytes());
				streams.output.flush();
				
				final StringBuilder sb = new StringBuilder();
				
				// The reply is a single line and counts as success only when it starts with "0 ";
				// anything else maps to NOT_AN_APPLIANCE.
				while (!sb.toString().endsWith("\n"))
				{
					sb.append((char) streams.input.readByte());
				}
				
				response = sb.toString();
				
				if (response.length() > 1 && response.substring(0, 2).equals("0 "))
				{
					BlogLogger.info(logTag, "Successful GET handshake.");
				}
				else
				{
					BlogLogger.error(logTag, "Failed GET handshake.");
					closeQuietly(socket);
					throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
				}
			}
			catch (SocketTimeoutException ex)
			{
				BlogLogger.errorStackTrace(logTag, ex);
				closeQuietly(socket);
				throw new ApplianceException(ErrorCode.TIMED_OUT);
			}
			catch (IOException ex)
			{
				BlogLogger.errorStackTrace(logTag, ex);
				closeQuietly(socket);
				throw new ApplianceException(ErrorCode.UNKNOWN);
			}
		}

		try
		{
			// Clears the handshake read timeout, so later reads on the socket can block
			// indefinitely.
			socket.setSoTimeout(0);
		}
		catch (SocketException e)
		{
			BlogLogger.errorStackTrace(logTag, e);
			throw new ApplianceException(ErrorCode.UNKNOWN);
		}

		return streams;
	}
	
	/**
	 * After a fallback, all three fields refer to the second connection.
	 */
	public static class ConnectionStreams
	{
		public Socket socket;
		public DataInputStream input;
		public DataOutputStream output;
	}
}
