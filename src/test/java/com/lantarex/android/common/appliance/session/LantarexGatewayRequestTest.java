/*
 * Checks the issue-session request against the gateway: the parameters it adds, the line it
 * writes, and how it reads the reply. A reply is a status line followed by a line of key=value
 * pairs separated by ';'. A leading 0 yields the session key, and other statuses raise an
 * ApplianceException. Each test builds streams whose input is a fixed reply text and whose output
 * collects what the request writes.
 */
package com.lantarex.android.common.appliance.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lantarex.android.common.appliance.ApplianceConnector.ConnectionStreams;
import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.ErrorCode;
import com.lantarex.android.common.store.settings.GatewayConfig;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LantarexGatewayRequestTest
{
	/**
	 * The code name holds a ';', the separator of the encoded forms, to test escaping.
	 */
	private final IssueSessionRequest request = new IssueSessionRequest(null, "support.test", 443, "company", "thin", "code;7");
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	/**
	 * Input replays the given reply as UTF-8; output appends to sent, which is shared across calls
	 * within one test.
	 */
	private ConnectionStreams reply(String text) throws Exception
	{
		ConnectionStreams streams = new ConnectionStreams();
		streams.input = new DataInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
		streams.output = new DataOutputStream(sent);
		return streams;
	}

	@Test
	public void sessionKeyComesFromTheGatewayReply() throws Exception
	{
		SortedStringMap params = new SortedStringMap();
		request.addParams(params);
		// The issue parameter is itself an encoded map, and the ';' in the code name comes back
		// intact after decoding.
		assertEquals("code;7", StringCodec.decodeMap(params.get("issue")).get("code_name"));

		// With status 0 the gskey value is returned unescaped, "K\;1" becoming "K;1", and the
		// request writes only the given line plus a newline.
		assertEquals("K;1", request.exchange(reply("0 Successful\ngskey=K\\;1;reason=\n"), "start_method=issue"));
		assertEquals("start_method=issue\n", sent.toString("UTF-8"));

		// GatewayConfig reads gskey from the same key=value form.
		assertEquals("G-2", new GatewayConfig("gskey=G-2;company=c").getGatewayKey());
	}

	@Test
	public void refusedRequestCarriesTheServerReason() throws Exception
	{
		// A non-zero status turns the reply's reason into the exception message, with errorType
		// SERVER_MESSAGE.
		ApplianceException refused = assertThrows(ApplianceException.class, () -> request.exchange(reply("1 Failed\nreason=Unknown issue\n"), "x"));
		assertEquals("Unknown issue", refused.getMessage());
		assertEquals(ErrorCode.SERVER_MESSAGE, refused.errorType);

		// When the reply carries no reason, the message falls back to the fixed text checked here.
		ApplianceException blank = assertThrows(ApplianceException.class, () -> request.exchange(reply("1 Failed\n\n"), "x"));
		assertEquals("Invalid session key.", blank.getMessage());
	}
}
