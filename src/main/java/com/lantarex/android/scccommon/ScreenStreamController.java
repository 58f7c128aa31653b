package com.lantarex.android.scccommon;

import com.lantarex.android.util.signal.BiSink;
import com.lantarex.android.util.signal.SignalExecutors;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.SingleKeyChannel;
import com.lantarex.android.util.signal.ValueNotifier;
import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.common.android.screensharing.capture.CaptureSource;
import com.lantarex.android.common.android.screensharing.capture.FrameCapturer;
import com.lantarex.android.common.android.screensharing.encoding.Encoder;
import com.lantarex.android.common.android.screensharing.encoding.NstvEncoder;
import com.lantarex.android.common.android.screensharing.encoding.Vp9Encoder;
import com.lantarex.android.net.ThinProtocol.ScreenFormat;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;

/**
 * Drives capture and encoding for the empty device id. The updating flag allows only one scrape in
 * flight.
 */
public class ScreenStreamController {

	/** Platform dependent technology used to get frames */
	private CaptureSource capturer;
	/** Buffer capture result */
	private FrameCapturer currentCapture;
	private FrameCapturer nextCapture;
	public final ValueNotifier<Boolean> activeState = new ValueNotifier<Boolean>();
	private final SingleKeyChannel<ScreenTransform, Boolean> scrapeRequests = new SingleKeyChannel<ScreenTransform, Boolean>();
	private final ByteArray deviceId = ArrayUtils.EMPTY;

	private Encoder encoder;
	private ScreenFormat screenFormat = ScreenFormat.thinScreenFormat16z;
	private boolean forceRefresh = true;
	/**
	 * Starts true so the first updateActiveState with no capturer posts false and blocks
	 * bindChannel.
	 */
	private boolean privacyActive = true;
	private boolean privacyRequested = false;
	private boolean capturing;
	private boolean updating;
	private final Object lock = new Object();

	//Remote control
	private final ThinChannelRegistry commandLayer;

	public ScreenStreamController(ThinChannelRegistry commandLayer) {
		this.commandLayer = commandLayer;
	}

	public void bindListeners(SignalQueue queue) {
		commandLayer.joinChannel.subscribe(queue, new BiSink<ScreenFormat, ByteArray>() {
			@Override
			public void receive(ScreenFormat newFormat, ByteArray deviceId) {
				// The compressed bit is always added to the requested format.
				setScreenFormat(ScreenFormat.fromValue(newFormat.getValue() | ScreenFormat.thinScreenFormatCompressed.getValue()));
			}
		});
		commandLayer.bindChannel.setEnabled(true);
		commandLayer.bindChannel.subscribe(queue, new BiSink<Boolean, ByteArray>() {
			@Override
			public void receive(Boolean force, ByteArray device) {
				requestScrape(force);
			}
		});
		scrapeRequests.subscribe(queue, new BiSink<ScreenTransform, Boolean>() {
			@Override
			public void receive(ScreenTransform transform, Boolean force) {
				scrapeFrame(transform, force);
			}
		}, SignalExecutors.workerExecutor());
	}

	/** Performs a hybrid capture, getting the required image in the calling thread,
	 * then queueing the encoding operations on the worker executor */
	public void requestScrape(boolean retrying) {
		// Requests that arrive while a scrape is pending are dropped; scrapeFrame clears the flag.
		if(updating){
			BlogLogger.debug(this,"already updating");
			return;
		}
		
		updating = true;
		// A pending target switch is applied before capture starts. capturer.start runs here only
		// once until stop.
		switchCapture();
		if (!capturing) {
			capturing = true;
			capturer.start();
		}

		ScreenTransform transform = new ScreenTransform();
		// Polling captures deliver on the calling thread; others deliver in scrapeFrame on the
		// worker.
		synchronized (lock) {
			if (currentCapture.isPolling())
				currentCapture.deliverFrame(transform);
		}
		scrapeRequests.fire(transform, retrying);
	}

	public void scrapeFrame(ScreenTransform transform, boolean retrying) {
		//get screen capture here
		synchronized (lock) {
			if (encoder == null) {
				updating = false;
				return;
			}
			if (!currentCapture.isPolling())
				currentCapture.deliverFrame(transform);
			// Without a frame, the flag is cleared and the request is reposted on bindChannel
			// after 250 ms with the same retrying flag.
			if (transform.frame == null) {
				BlogLogger.debug(this, "can't scrape, waiting 250 ms...");
				updating = false;
				commandLayer.bindChannel.postDelayed(Long.valueOf(250), retrying, null);
				return;
			}

			// Block mode; a requested refresh applies to one frame.
			encoder.encode(deviceId, transform, true, screenFormat, forceRefresh || !retrying);
			forceRefresh = false;
		}
		updating = false;
		commandLayer.sendNotice(deviceId);
	}

	public void setScreenFormat(ScreenFormat newFormat) {
		screenFormat = newFormat;
		commandLayer.getSession(deviceId).clear();
	}

	/** Clears the recent frames for this device and stops capturing. */
	public void stop() {
		commandLayer.clearRecent(deviceId);
		capturing = false;
		synchronized (lock) {
			// The encoder is null after this, so setEncodingMode must run again before the next
			// scrape.
			encoder = null;
			// No capturer yet when the first authentication fails.
			if (capturer != null)
				capturer.stop();
		}
	}

	public void setEncodingMode(Encoder.EncodingType type) {
		if (encoder == null || encoder.getType() != type) {
			switch (type) {
			case VP9:
				BlogLogger.debug(this, "Stream Encoding: VP9");
				encoder = new Vp9Encoder(commandLayer);
				break;
			case NSTV:
			default:
				BlogLogger.debug(this, "Stream Encoding: NSTV");
				encoder = new NstvEncoder(commandLayer);
				break;
			}
		}
		// Always resets to the capturer's default frame source.
		setCaptureTarget(null);// resetting to "first" mean nothing is chosen
								// explicitly
	}

	public Encoder.EncodingType getEncodingMode() {
		return encoder.getType();
	}

	/**
	 * While a scrape is in flight the switch is deferred to the next requestScrape.
	 */
	public void setCaptureTarget(FrameCapturer capture) {
		nextCapture = capture;
		//If not updating, activate the new capture immeadiately
		if (!updating)
			switchCapture();
	}

	private void switchCapture() {
		// Shortcut only when an explicit target is already current. A null target always
		// reacquires the default.
		if (currentCapture == nextCapture && nextCapture != null)
			return;//fast path... return immediately

		if (currentCapture != null) {
			currentCapture.releaseCapture();
		}

		if (nextCapture == null)
			nextCapture = currentCapture = capturer.getFrameCapturer();
		else
			currentCapture = nextCapture;
		if (capturing) {
			capturer.start();
		}

	}

	public void setCapturer(CaptureSource capturer) {
		synchronized (lock) {
			// The old source is stopped before it is replaced.
			if (this.capturer != null)
				this.capturer.stop();
			this.capturer = capturer;
			setCaptureTarget(null);
			updateActiveState();
		}
	}

	public CaptureSource getCapturer() {
		return capturer;
	}

	public void setForceRefresh(boolean forced) {
		forceRefresh = forced;
	}

	public boolean canCapture() {
		return !privacyRequested && capturer != null && capturer.isAvailable();
	}

	public void updateActiveState() {
		boolean nowActive = canCapture();
		// Posts and blocks or unblocks only when the state changes.
		if (nowActive != privacyActive) {
			privacyActive = nowActive;
			activeState.fire(nowActive);

			// We'll prevent remote-side requests during our inactive state.
			if (!privacyActive)
				commandLayer.bindChannel.block();
			else
				commandLayer.bindChannel.unblock();
		}
	}

	public void setPrivacyScreen(boolean active) {
		BlogLogger.info(this, "Turning privacy screen " + (active ? "on." : "off."));
		privacyRequested = active;
		updateActiveState();
	}

	@Override
	protected void finalize() {
		if (capturing) {
			capturer.stop();
			capturing = false;
		}
	}

	/** Starts with the NSTV encoder; the server may switch to VP9 through its environment. */
	public void init() {
		if (encoder == null)
			encoder = new NstvEncoder(commandLayer);
	}
}
