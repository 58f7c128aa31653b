package com.lantarex.android.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.sdk.AbstractLantarexSessionDelegate;
import com.lantarex.android.sdk.LantarexSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.support.ShadowSSLCertificateSocketFactory;
import replacement.support.SupportServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowSSLCertificateSocketFactory.class)
public class LantarexIssueSessionTest
{
	static class Delegate extends AbstractLantarexSessionDelegate
	{
		final CountDownLatch connected = new CountDownLatch(1);
		final CountDownLatch url = new CountDownLatch(1);
		final CountDownLatch disconnected = new CountDownLatch(1);
		volatile String pushed;

		@Override public void sessionDidConnect() { connected.countDown(); }
		@Override public void sessionDidDisconnect() { disconnected.countDown(); }

		@Override public void didReceiveUrlPush(String address)
		{
			pushed = address;
			url.countDown();
		}
	}

	/** The gateway and the session over TLS, as the SDK opens them, then a session ended by the device. */
	@Test
	public void issueCodeStartsATlsSessionThatTheDeviceEnds() throws Exception
	{
		SupportServer.trustOnThisJvm();
		Application app = ApplicationProvider.getApplicationContext();
		Delegate delegate = new Delegate();
		try (SupportServer server = new SupportServer())
		{
			LantarexSession session = new LantarexSessionFactory().createSession(app, "company", SupportServer.HOST, server.port(), delegate);
			session.startWithIssueId("ISSUE-7");
			assertEquals(Collections.singletonList("ISSUE-7"), server.issueCodes());
			assertTrue(delegate.connected.await(5, TimeUnit.SECONDS));
			assertTrue(session.isSessionConnected());

			server.pushUrl("https://help.example/7");
			assertTrue(delegate.url.await(5, TimeUnit.SECONDS));
			assertEquals("https://help.example/7", delegate.pushed);

			session.endSession();
			server.take(MessageType.thinControlQuit);
			assertTrue(delegate.disconnected.await(5, TimeUnit.SECONDS));
		}
	}
}
