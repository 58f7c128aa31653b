/*
 * Runs the SDK session end to end against a local TLS support server. One test covers issue-code
 * start, URL push, and an ending sent by the device. The other feeds camera frames and checks
 * which 64-pixel blocks change while the server draws and after it clears the drawing. The
 * Delegate turns session callbacks into latches, so each wait has a 5-second limit. The update
 * helper asks for one screen update and maps each received block position to the block's content
 * key.
 */
package com.lantarex.android.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;

import androidx.test.core.app.ApplicationProvider;

import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.sdk.AbstractLantarexSessionDelegate;
import com.lantarex.android.sdk.LantarexInsightView;
import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.util.io.InputReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.support.ShadowSSLCertificateSocketFactory;
import replacement.support.SupportServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowSSLCertificateSocketFactory.class)
public class LantarexIssueSessionTest
{
	/**
	 * Each callback opens its latch once; the tests wait on the latches with timeouts.
	 */
	static class Delegate extends AbstractLantarexSessionDelegate
	{
		final CountDownLatch connected = new CountDownLatch(1);
		final CountDownLatch url = new CountDownLatch(1);
		final CountDownLatch disconnected = new CountDownLatch(1);
		/**
		 * Volatile so that the address written by the callback is visible to the test thread.
		 */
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
		// Called before any session opens so that TLS connections to the test server succeed.
		SupportServer.trustOnThisJvm();
		Application app = ApplicationProvider.getApplicationContext();
		Delegate delegate = new Delegate();
		try (SupportServer server = new SupportServer())
		{
			LantarexSession session = new LantarexSessionFactory().createSession(app, "company", SupportServer.HOST, server.port(), delegate);
			session.startWithIssueId("ISSUE-7");
			// The server records the issue codes it received, and this one must be the only one.
			assertEquals(Collections.singletonList("ISSUE-7"), server.issueCodes());
			assertTrue(delegate.connected.await(5, TimeUnit.SECONDS));
			assertTrue(session.isSessionConnected());

			server.pushUrl("https://help.example/7");
			assertTrue(delegate.url.await(5, TimeUnit.SECONDS));
			assertEquals("https://help.example/7", delegate.pushed);

			session.endSession();
			// Ending the session sends thinControlQuit, which the server must receive before the
			// disconnect callback is awaited.
			server.take(MessageType.thinControlQuit);
			assertTrue(delegate.disconnected.await(5, TimeUnit.SECONDS));
		}
	}

	/** One screen update that the server asked for: the position of each block sent, "x,y", and the hash drawn there. */
	private static Map<String, String> update(SupportServer server, boolean refresh) throws Exception
	{
		// With refresh true the whole frame is sent; with false only blocks whose content changed,
		// as the later checks show.
		server.requestScreen(refresh);
		// Waits for the flush, then drains the updates and cache references already pending.
		server.take(MessageType.thinScreenUpdateFlush);
		Map<String, String> blocks = new TreeMap<String, String>();
		while (server.pending(MessageType.thinScreenUpdate))
		{
			InputReader block = server.take(MessageType.thinScreenUpdate).reader();
			// Skips the leading byte, reads x and y, then skips width, height and the format byte;
			// the next bytes field is kept as the block's key.
			block.readUnsignedByte();
			String at = block.readInt() + "," + block.readInt();
			block.readInt();
			block.readInt();
			block.readUnsignedByte();
			blocks.put(at, new String(block.readBytes(), "UTF-8"));
		}
		while (server.pending(MessageType.thinScreenUpdateCache))
		{
			InputReader cached = server.take(MessageType.thinScreenUpdateCache).reader();
			// A cache reference carries x and y as variable ints, then the key of the cached
			// content.
			blocks.put(cached.readVariableInt() + "," + cached.readVariableInt(), cached.readString());
		}
		return blocks;
	}

	/** The caller's camera stream: while the rep draws, the frames sent carry the strokes; after the drawing, the camera's again. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRepsStrokesReachTheCameraStreamUntilTheDrawingEnds() throws Exception
	{
		SupportServer.trustOnThisJvm();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Delegate delegate = new Delegate();
		try (SupportServer server = new SupportServer())
		{
			LantarexSession session = new LantarexSessionFactory().createSession(activity.getApplication(), "company", SupportServer.HOST, server.port(), delegate);
			session.setRunningActivity(activity);
			session.startWithIssueId("ISSUE-20");
			assertTrue(delegate.connected.await(5, TimeUnit.SECONDS));
			session.startCamera(new LantarexInsightView(activity), 0);
			// a grey 640 by 480 preview frame (NV21)
			byte[] frame = new byte[640 * 480 * 3 / 2];
			// 128 in every Y, U and V byte gives a uniform grey.
			Arrays.fill(frame, (byte) 128);
			// Reaches the session's camera by reflection so that the shadow can deliver the frame
			// to the preview callback.
			Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "insightStream"), "camera");
			shadowOf(camera).invokePreviewCallback(frame);
			Map<String, String> plain = update(server, true);
			// the whole frame: 10 by 8 blocks of 64 pixels
			assertEquals(80, plain.size());

			// a line across the first two blocks of the top row, a rectangle over four blocks further in
			server.beginStroke();
			// Colour 0xFFFF0000 with width 4, from (10, 10) to (100, 10).
			server.draw(MessageType.thinWhiteboardDrawLine, 0xFFFF0000, 4, 10, 10, 100, 10);
			server.endStroke();
			server.beginStroke();
			server.draw(MessageType.thinWhiteboardDrawRectangle, 0xFFFF0000, 4, 200, 200, 300, 300);
			server.endStroke();
			Map<String, String> drawn = update(server, false);
			// The line spans x 10 to 100, so blocks x 0 and 64 of row 0. The rectangle spans 200
			// to 300, and 200 / 64 = 3 and 300 / 64 = 4, so blocks 192 and 256 on both axes.
			assertEquals(new HashSet<String>(Arrays.asList("0,0", "64,0", "192,192", "256,192", "192,256", "256,256")), drawn.keySet());
			for (String at : drawn.keySet())
				assertNotEquals(plain.get(at), drawn.get(at));

			server.clearWhiteboard();
			// Keeps only the six drawn blocks: after clearing, exactly those are sent again, with
			// their camera content.
			plain.keySet().retainAll(drawn.keySet());
			assertEquals(plain, update(server, false));
			session.endSession();
			server.take(MessageType.thinControlQuit);
		}
	}
}
