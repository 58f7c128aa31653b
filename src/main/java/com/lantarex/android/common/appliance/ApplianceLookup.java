/*
 * Fetches an appliance's configuration over HTTPS with an access key and wraps the reply in a
 * GatewayConfig. fetchApplianceInfo builds the request from hostname and key, then hands it to
 * requestApplianceInfo together with the device locale name. That method checks connectivity,
 * opens and connects the connection, and reads the whole body. It accepts the body only when its
 * first line is exactly "0 Successful" and returns the text after that line. Detected failures
 * leave as an ApplianceException holding either an ErrorCode or the server's own message.
 */
package com.lantarex.android.common.appliance;

import android.content.Context;

import com.lantarex.android.common.store.settings.GatewayConfig;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.HttpsURLConnection;

public class ApplianceLookup {
	private static final String TAG = "ApplianceLookup";
	
	public static GatewayConfig fetchApplianceInfo(Context context, String hostname, String accessKey) throws ApplianceException {
		AccessKeyRequest request = AccessKeyRequest.forAccessKey(hostname, accessKey);
		String response = requestApplianceInfo(context, request, DeviceInfo.getLocaleName());
		return new GatewayConfig(response);
	}

	private static String requestApplianceInfo(Context context, AccessKeyRequest request, String localeName) throws ApplianceException {
		BlogLogger.debug(TAG, "Testing network.");
		if (!NetworkState.isConnected(context)) {
			throw new ApplianceException(ErrorCode.NETWORK_DOWN);
		}
		
		HttpsURLConnection conn;
	    try {
	    	BlogLogger.debug(TAG, "Creating https connection.");
	    	String path = request.getUrl().trim();
	        // The URI is built only to validate the trimmed path, so a syntax error becomes
	        // INVALID_HOST before any connection is opened.
	        new URI(path);
	        conn = ApplianceConnector.openSecureConnection(path);
	        
	        // The header is sent only for a non-null, non-empty locale name.
	        if (localeName != null && localeName.length() > 0) {
	        	conn.setRequestProperty("Accept-Language", localeName);
	        }
	        
	        // The 5000 ms limit covers connecting and each read of the response.
	        conn.setConnectTimeout(5000);
	        conn.setReadTimeout(5000);
	        
        	BlogLogger.debug(TAG, "Downloading appliance information.");
        	conn.connect();
	    } catch (URISyntaxException ex) {
	        BlogLogger.error(TAG, "URISyntaxException: " + ex.getMessage());
	        throw new ApplianceException(ErrorCode.INVALID_HOST);
	    } catch (MalformedURLException ex) {
	    	BlogLogger.error(TAG, "MalformedURLException: " + ex.getMessage());
	        throw new ApplianceException(ErrorCode.INVALID_HOST);
	    } catch (SocketTimeoutException ex) {
	    	BlogLogger.error(TAG, "SocketTimeoutException: " + ex.getMessage());
	        throw new ApplianceException(ErrorCode.TIMED_OUT);
	    } catch (IOException ex) {
	        BlogLogger.error(TAG, "I/O Exception, assuming bad host: " + ex.getMessage());
	        throw new ApplianceException(ErrorCode.HOST_NOT_FOUND);
	    }
	    
	    try {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        StringBuilder sb = new StringBuilder();
	        char[] buf = new char[8 * 1024];
	        int len = 0;
	        // read returns -1 only at end of stream, which ends the loop. A return of 0 appends
	        // nothing, and the loop reads again.
	        do {
	            len = reader.read(buf, 0, buf.length);
	            if (len > 0) {
	                sb.append(buf, 0, len);
	            }
	        } while (len >= 0);
	        
	        String text = sb.toString();
	        BlogLogger.debug(TAG, "Received: " + text);

	        // A limit of 2 splits only at the first newline, so "0 Successful\na=1\nb=2" gives the
	        // status "0 Successful" and the body "a=1\nb=2". Text without a newline gives one
	        // element and is rejected.
	        String[] lines = text.split("\n", 2);
	        if(lines.length != 2) {
	        	BlogLogger.error(TAG, "Not enough data!");
	            throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
	        }

	        // A status starting with "1 " means the rest of the reply is an error text, passed on
	        // unchanged.
	        if (lines[0].startsWith("1 ")) {
	        	throw new ApplianceException(lines[1]); // server message
	        }
	        
	    	if (!lines[0].equals("0 Successful")) {
	    		BlogLogger.error(TAG, "Determined this host is not an appliance.");
	    		throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
	    	}
	    	
	    	BlogLogger.info(TAG, "Successful query!");
	    	return lines[1]; // success
	    } catch (SocketTimeoutException ex) {
	    	BlogLogger.error(TAG, "SocketTimeoutException: " + ex.getMessage());
	        throw new ApplianceException(ErrorCode.TIMED_OUT);
	    } catch (IOException ex) {
	    	BlogLogger.error(TAG, "Catch all exception determined that this host is not an appliance. " + ex.getMessage());
	    	throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
	    } finally {
	        // Runs after every outcome of the read block, including the ApplianceExceptions thrown
	        // for a bad status line.
	        conn.disconnect();
	    }
	}
}
