/*
 * Requests a gateway session key from an appliance over a one-shot socket. requestSessionKey fills
 * a sorted map with common fields, has the subclass name the start method and add its own entries,
 * encodes the map and sends it as one line. The reply is a status line followed by an encoded map
 * line: a status starting with "0" returns the "gskey" value, and any other status raises
 * ApplianceException with the reply's reason. The streams are closed afterwards whether the
 * exchange succeeds or fails.
 */
package com.lantarex.android.common.appliance.session;

import android.content.Context;

import com.lantarex.android.common.appliance.ApplianceConnector;
import com.lantarex.android.common.appliance.ApplianceConnector.ConnectionStreams;
import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.ErrorCode;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class GatewaySessionRequest
{
	private Context _context;
	private String _siteAddress;
	private int _port;
	private String _companyName;
	private String _platform;
	
	protected GatewaySessionRequest(Context context, String siteAddress, int port, String companyName, String platform)
	{
		_context = context;
		_siteAddress = siteAddress;
		_port = port;
		_companyName = companyName;
		_platform = platform;
	}
	
	protected abstract String getStartMethod();
	protected abstract void addParams(SortedStringMap params);
	
	private ConnectionStreams openSocket() throws ApplianceException
	{
		BlogLogger.debug(this, "Creating socket to host");

		// Used as the handshake's upgrade value in place of a subclass protocol name.
		String formatter = "ingredi general create gateway session";

		return ApplianceConnector.connectSocket(_context, true, _siteAddress, _port, _companyName, formatter);
	}
	
	public String requestSessionKey() throws ApplianceException
	{
		SortedStringMap params = new SortedStringMap();
		params.put("start_method", getStartMethod());
		params.put("platform", _platform);
		params.put("version", "1");
		params.put("site_address", _siteAddress);
		params.put("locale_code", DeviceInfo.getLocaleName());
		addParams(params);
		
		String paramString = StringCodec.encodeMap(params);
		// The socket opens only after the map is encoded, so a failure in addParams or encoding
		// opens no connection.
		ConnectionStreams streams = openSocket();
		try
		{
			return exchange(streams, paramString);
		}
		finally
		{
			closeStreams(streams);
		}
	}
	
	private static void closeStreams(ConnectionStreams streams)
	{
		try
		{
			streams.input.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			streams.output.close();
		}
		catch (Exception e)
		{
		}
	}
	
	protected final String exchange(ConnectionStreams streams, String paramString) throws ApplianceException
	{
		try
		{
			streams.output.write((paramString + "\n").getBytes());
			streams.output.flush();

			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			byte[] b = new byte[1];

			// Reads byte by byte up to a newline, which is dropped; the end of the stream also
			// ends the line.
			while (streams.input.read(b) > 0)
			{
				if (b[0] == '\n')
					break;
				sb.write(b);
			}

			String statusString = sb.toString();

			sb = new ByteArrayOutputStream();
			b = new byte[1];

			while (streams.input.read(b) > 0)
			{
				if (b[0] == '\n')
					break;

				sb.write(b);
			}

			SortedStringMap returnMap = StringCodec.decodeMap(sb.toString());

			if (statusString.startsWith("0"))
			{
				return returnMap.get("gskey");
			}
			else
			{
				// An empty reason is replaced by a generic message.
				if (returnMap.get("reason").isEmpty())
					throw new ApplianceException("Invalid session key.");
				else
					throw new ApplianceException(returnMap.get("reason"));
			}
		}
		catch(IOException e)
		{
			// Any I/O failure during the exchange maps to OLD_APPLIANCE.
			throw new ApplianceException(ErrorCode.OLD_APPLIANCE);
		}
	}
}
