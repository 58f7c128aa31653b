/*
 * Checks the reconnect loop of the session core after its server goes away. The lose helper
 * connects a core to a fresh server and counts every openSocket call. It then closes the server as
 * its try block ends, leaving the core to reconnect or end on its own. With a session id the core
 * keeps reconnecting until its limit and then fails; with an empty one it ends at once without
 * another connect.
 */
package com.lantarex.android.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lantarex.android.common.android.client.ClientErrors;
import com.lantarex.android.util.signal.EventCallback;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SignalQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the reconnect loop's clock is the one its sleeps advance.
@Config(sdk = 35,
		instrumentedPackages = "com.lantarex.android.common.android.client")
public class LantarexReconnectTest
{
	private final Application app = ApplicationProvider.getApplicationContext();
	private final SignalQueue queue = new SignalQueue();

	/**
	 * Adds one to fired each time the signal fires on the shared queue.
	 */
	private void count(Signal signal, final AtomicInteger fired)
	{
		signal.subscribe(queue, new EventCallback()
		{
			@Override
			public void onEvent()
			{
				fired.incrementAndGet();
			}
		});
	}

	/** Connects a core to a fresh server, counting its reconnects and failures from then on, then takes the server away. */
	private LantarexTestServer.Core lose(String sessionId, final AtomicInteger connects, CountDownLatch ended,
			AtomicInteger reconnects, AtomicInteger failures) throws Exception
	{
		LantarexTestServer.Core core;
		// The server closes when this block ends, so the returned core has already lost its
		// connection.
		try (LantarexTestServer server = new LantarexTestServer())
		{
			server.acceptSession(sessionId);
			core = new LantarexTestServer.Core(app, server.port(), "KEY")
			{
				// Counts every connection attempt, including the first one made while the core is
				// built.
				@Override
				protected void openSocket(String addr, int port, String company, String extra) throws ClientErrors.WrappedException
				{
					connects.incrementAndGet();
					super.openSocket(addr, port, company, extra);
				}
			};
			// The listeners are subscribed only after a successful authentication, so they count
			// events from then on.
			assertTrue(core.getAuthResult().success);
			core.endSignal.subscribe(queue, ended::countDown);
			count(core.reconnectSignal, reconnects);
			count(core.failedSignal, failures);
		}
		return core;
	}

	@Test
	public void reconnectGivesUpAfterItsLimit() throws Exception
	{
		AtomicInteger connects = new AtomicInteger();
		CountDownLatch ended = new CountDownLatch(1);
		AtomicInteger reconnects = new AtomicInteger();
		AtomicInteger failures = new AtomicInteger();
		lose("S1", connects, ended, reconnects, failures);

		assertTrue(ended.await(20, TimeUnit.SECONDS));
		assertEquals(1, reconnects.get());
		// The first connect, then one try every 3 s for 30 s.
		assertEquals(11, connects.get());
		assertEquals(1, failures.get());
	}

	@Test
	public void noReconnectWithoutASession() throws Exception
	{
		AtomicInteger connects = new AtomicInteger();
		CountDownLatch ended = new CountDownLatch(1);
		AtomicInteger reconnects = new AtomicInteger();
		// An empty session id: the core has no session to resume.
		lose("", connects, ended, reconnects, new AtomicInteger());

		assertTrue(ended.await(5, TimeUnit.SECONDS));
		// A short extra wait, so that a reconnect arriving late after the end would still show in
		// the counts.
		Thread.sleep(200);
		assertEquals(0, reconnects.get());
		assertEquals(1, connects.get());
	}
}
