package com.lantarex.android.scccommon;

import android.content.Context;
import android.os.Build;

import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.BiSink;
import com.lantarex.android.util.signal.SignalExecutors;
import com.lantarex.android.util.signal.QuadSink;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.TriSink;
import com.lantarex.android.util.signal.ValueNotifier;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.common.android.client.ClientErrors.WrappedException;
import com.lantarex.android.common.android.client.ReconnectingClient;
import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.ApplianceLookup;
import com.lantarex.android.common.appliance.AuthResult;
import com.lantarex.android.common.appliance.ServerAddress;
import com.lantarex.android.common.appliance.session.IssueSessionRequest;
import com.lantarex.android.common.files.FileSystemHandler;
import com.lantarex.android.common.files.LocalFileSystemHandler;
import com.lantarex.android.common.environment.EnvironmentObserver;
import com.lantarex.android.common.store.chat.ChatConference;
import com.lantarex.android.common.store.chat.ChatEventBinder;
import com.lantarex.android.common.store.chat.ChatState;
import com.lantarex.android.common.store.settings.GatewayConfig;
import com.lantarex.android.common.android.screensharing.capture.CaptureSource;
import com.lantarex.android.common.android.screensharing.encoding.Encoder;
import com.lantarex.android.common.android.screensharing.injectors.InputController;
import com.lantarex.android.common.android.screensharing.injectors.InputInjector;
import com.lantarex.android.net.EnvironmentStore;
import com.lantarex.android.net.ThinProtocol.ThinEnvironment;
import com.lantarex.android.net.thinfile.ControlEventHandlers;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.net.thinfile.ThinChannelRegistry.CacheAction;
import com.lantarex.android.net.thinfile.ThinEventDispatcher;
import com.lantarex.android.scccommon.address.ApplianceAddress;
import com.lantarex.android.scccommon.address.GatewayAddress;
import com.lantarex.android.scccommon.address.SessionAddress;
import com.lantarex.android.scccommon.settings.EnvironmentSettings;
import com.lantarex.android.scccommon.sysinfo.SysInfoProvider;
import com.lantarex.android.scccommon.sysinfo.SysInfoProvider.ActionResult;
import com.lantarex.android.scccommon.sysinfo.SysInfoSerializer;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.ServiceFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Session client for the thin protocol: it resolves the address to a session key, runs the text
 * handshake, then wires sysinfo, special actions, screen streaming and input onto the channels.
 * Subclasses supply the special actions.
 */
public abstract class ThinSessionController extends ReconnectingClient {
	private ThinEventDispatcher remoteService;
	private ThinChannelRegistry commandLayer;
	private ControlEventHandlers eventSource;
	private AnnotationPresenter eventHandler;

	private ScreenStreamController streamController;
	private ChatEventBinder dispatcher;

	private boolean finished = false;

	protected SysInfoProvider sysInfo;

	protected SpecialActionProvider actionProvider;
	private HashMap<String, Runnable> specialActions;

	private ChatConference fallbackSource;
	private FileSystemHandler sessionInfo;
	private boolean privacyOn = false;
	// Kept negated: a field initialiser would run only after the parent constructor configured
	// the environment.
	private boolean promptDenied;

	// Events
	public ValueNotifier<String> messages = new ValueNotifier<String>();
	public ValueNotifier<Boolean> privacyState = new ValueNotifier<Boolean>();

	// Overridables
	@Override
	protected EnvironmentObserver createEnvironment(EnvironmentStore env, SignalQueue queue) {
		return configureEnvironment(env, queue);
	}

	public ThinSessionController(ServiceFactory queue, Context context, ServerAddress address) {
		super(queue, context, address);
	}

	@Override
	protected void initChannels() {
		super.initChannels();

		// These objects must exist before bindReconnect and startProtocol run, because both
		// subscribe to and send through them.
		commandLayer = new ThinChannelRegistry(engine);
		remoteService = new ThinEventDispatcher(engine);
		eventSource = new ControlEventHandlers(engine);

		streamController = new ScreenStreamController(commandLayer);
		screenSharing = new InputController();
		eventHandler = new AnnotationPresenter();

		// A provider or action source set before this call is kept; a default is created only when
		// the field is still null.
		if (sysInfo == null)
			sysInfo = new SysInfoProvider(context);
		if (actionProvider == null)
			actionProvider = createActionProvider();
		// Rebuilt on every call. If two handlers share an id, the later one's runnable wins.
		specialActions = new HashMap<String, Runnable>();
		for (SpecialActionHandler action : actionProvider.getActionHandlers()) {
			specialActions.put(action.getId(), action.getRunnable());
		}
	}

	public ThinEventDispatcher getRemoteService() {
		return remoteService;
	}

	public ThinChannelRegistry getCommandLayer() {
		return commandLayer;
	}

	public AnnotationPresenter getEventHandler() {
		return eventHandler;
	}

	public FileSystemHandler getSessionInfo() {
		return sessionInfo;
	}

	public ScreenStreamController getStreamController() {
		return streamController;
	}

	public InputInjector getScreenSharingInfo() {
		return screenSharing.getInjector();
	}

	/**
	 * Chat conference that the chat event binder returns for every lookup.
	 */
	public ChatConference getFallbackSource() {
		return fallbackSource;
	}

	public void setPromptAllowed(boolean allowed) {
		promptDenied = !allowed;
	}

	@Override
	protected void connectTo(ServerAddress address) throws WrappedException {
		// First, if we're connecting via an appliance, get the gateway key.
		SessionAddress exactAddress = null;
		try {
			// Every address is reduced to a SessionAddress with a key. Appliance addresses look up
			// the gateway key, gateway addresses request one with their access code, and anything
			// else must already be a SessionAddress or the cast throws.
			if (address instanceof ApplianceAddress) {
				ApplianceAddress applianceAddress = (ApplianceAddress) address;
				GatewayConfig gatewaySetup = ApplianceLookup.fetchApplianceInfo(context,
						applianceAddress.getHostAndPort(), applianceAddress.applianceName);
				exactAddress = new SessionAddress(applianceAddress.host, applianceAddress.port,
						applianceAddress.company, gatewaySetup.getGatewayKey());
			} else if (address instanceof GatewayAddress) {
				GatewayAddress gatewayAddress = (GatewayAddress) address;
				String gatewayKey = new IssueSessionRequest(context, gatewayAddress.host,
						gatewayAddress.port, gatewayAddress.company, "thin",
						gatewayAddress.accessCode).requestSessionKey();
				exactAddress = new SessionAddress(gatewayAddress.host, gatewayAddress.port,
						gatewayAddress.company, gatewayKey);
			} else {
				exactAddress = (SessionAddress) address;
			}

			// Storing the resolved address lets reconnect reuse its key and session id without
			// another lookup.
			serverAddress = exactAddress;
		} catch (ApplianceException e) {
			throw new WrappedException(e);
		}
		
		// Finally, if we've got a session id at this point, we're performing
		// a reconnect. If not, we're doing a new connect.
		
		// Connect to the server.
		try {
			DataOutputStream output = socketStreams.output;
			DataInputStream input = socketStreams.input;

			// First, read the reported protocol version.
			String versionLine = input.readLine();
			BlogLogger.debug(this, "Server version is " + versionLine);

			// Next, respond with the beginning protocol.
			int version = 1;
			// A non-numeric version line, or a closed stream, falls back to version 1, so no
			// locale line is sent.
			try {
				version = Integer.parseInt(versionLine);
			} catch (Exception e) {
				BlogLogger.warn(this, "Server version is not an integer, assuming 1. [" + versionLine + "]");
			}
			
			// The handshake order is fixed: "2", session id, locale (only when server version is 2
			// or more), "0", access code, then flush.
			output.write("2\n".getBytes("UTF-8"));
			// An empty line asks for a new session; a stored id asks to resume that session.
			output.write(((exactAddress.sessionId != null ? exactAddress.sessionId : "")  +  "\n").getBytes("UTF-8"));
			if (version >= 2) {
				String localeString = DeviceInfo.getLocaleName();
				BlogLogger.debug(this, "Server supports localization, sending ["
						+ localeString + "]");
				output.write(((localeString) + "\n").getBytes("UTF-8"));
			}
			
			output.write(("0" + "\n").getBytes("UTF-8"));
			output.write(((exactAddress.accessCode) + "\n").getBytes("UTF-8"));
			output.flush();
			
			// Read the resulting token.
			String authResult = input.readLine();
			// Only a reply starting with "0 " counts as success. Success is followed by the
			// session id, which is stored on the shared address so canReconnect can see it.
			if (authResult == null || !authResult.startsWith("0 ")) {
				handleAuthResult(new AuthResult(false, "Invalid session key."));
			} else {
				// Get the session id.
				String sessionId = input.readLine();
				exactAddress.sessionId = sessionId;
				handleAuthResult(new AuthResult(true, ""));
			}
			
		} catch (IOException e) {
			// I/O failures are reported as a failed authentication, not rethrown.
			handleAuthResult(new AuthResult(false, e.getMessage()));
			BlogLogger.errorStackTrace(this, e);
		}
	}

	@Override
	public void reconnect() throws Exception {
		// A cleared or missing session id (see endSession) makes reconnect throw instead of
		// opening a fresh session.
		if (canReconnect()) {
			this.connect(serverAddress);
		} else {
			throw new Exception("Invalid reconnect info.");
		}
	}

	@Override
	protected boolean canReconnect() {
		// Assumes connectTo has already replaced the address with a SessionAddress.
		return (((SessionAddress) getServerAddress()).sessionId != null && !((SessionAddress) getServerAddress()).sessionId.isEmpty());
	}

	protected String getUserName() {
		// Falls back in order to phone number, then device name, each only when the previous value
		// is empty.
		String retVal = DeviceInfo.getUserName(context);
		if (retVal.isEmpty())
			retVal = DeviceInfo.getPhoneNumber(context);
		if (retVal.isEmpty())
			retVal = DeviceInfo.getDeviceName();
		return retVal;
	}

	protected String getComputerName() {
		return DeviceInfo.getHostName();
	}

	protected EnvironmentSettings configureEnvironment(EnvironmentStore env, SignalQueue queue) {
		// Important info we send to all connections and their defaults
		env.setEnvironment(ThinEnvironment.ENV_FILE_SLASH, "/", false);
		env.setEnvironment(ThinEnvironment.ENV_NLS_NAME, "sdcust", false);
		env.setEnvironment(ThinEnvironment.ENV_OS_TYPE, DeviceInfo.getAppId(), false);
		env.setEnvironment(ThinEnvironment.ENV_OS_VERSION, DeviceInfo.getOsVersion(), false);
		env.setEnvironment(ThinEnvironment.ENV_OS_NAME, DeviceInfo.getOsDescription(), false);
		env.setEnvironment(ThinEnvironment.ENV_USER_NAME, getUserName(), false);
		env.setEnvironment(ThinEnvironment.ENV_COMPUTER_NAME, getComputerName(), false);
		env.setEnvironment(ThinEnvironment.ENV_USER_HOST, DeviceInfo.getUserName(context), false);
		env.setEnvironment(ThinEnvironment.ENV_NSTV_DEPTH, "", false);
		env.setEnvironment(ThinEnvironment.ENV_NSTV_OVERLAY, DeviceInfo.getDeviceFlavor(context, false), false);
		env.setEnvironment(ThinEnvironment.ENV_NSTV_AUTOFLUSH, "1", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_STATUS, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_SHELL, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_ELEVATE, "0", false);
		// promptDenied is read only here, so setPromptAllowed affects only environments
		// configured after it is called.
		env.setEnvironment(ThinEnvironment.ENV_CAP_PROMPT, !this.promptDenied ? "99" : "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_CALLBACK, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_REBOOT, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_ZLIB, "1", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_VIRTUALPOINTER, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_PHYSICALPOINTER, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_PRIVACY, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_LOCK, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_SECUREPROMPT, "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_POINTERINJECTION, "1", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_NSTV, "1", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_NSTV_CONTROL, "1", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_SYSINFO, "1", false);
		// enable file system browsing below Android 11, otherwise disable
        env.setEnvironment(ThinEnvironment.ENV_CAP_FILE, (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ? "1" : "0", false);
		env.setEnvironment(ThinEnvironment.ENV_CAP_WHITEBOARD, "1", false);
		env.flushEnvironment();

		// We now have the environment setup, so let's have our streams react to changes in that
		// environment.
		EnvironmentSettings settings = new EnvironmentSettings(env, queue);
		// true selects VP9 and false selects NSTV. setEncodingMode also resets the capture target.
		settings.vp9Setting.valueChanged.subscribe(queue, new BiSink<Boolean, Boolean>() {

			@Override
			public void receive(Boolean oldValue, Boolean newValue) {
				streamController.setEncodingMode(newValue ? Encoder.EncodingType.VP9 : Encoder.EncodingType.NSTV);
			}
		});
		return settings;
	}

	@Override
	protected void bindReconnect(SignalQueue queue) {
		super.bindReconnect(queue);
		// Sysinfo requests are answered on the UI executor through the reply holder.
		remoteService.sysInfoCategories.subscribe(queue, new TriSink<ByteArray, Integer, ValueHolder<byte[]>>() {

			@Override
			public void receive(ByteArray d, Integer flags, ValueHolder<byte[]> reply) {
				reply.set(SysInfoSerializer.serialize(sysInfo.buildCategories(flags)));
			}
		}, SignalExecutors.uiExecutor());
		remoteService.sysInfoData.subscribe(queue, new TriSink<String, ByteArray, ValueHolder<String>>() {

			@Override
			public void receive(String categoryId, ByteArray d, ValueHolder<String> reply) {
				reply.set(sysInfo.getData(categoryId));
			}
		} , SignalExecutors.uiExecutor());
		remoteService.sysInfoPerformAction.subscribe(queue, new QuadSink<ByteArray, String, String, ValueHolder<String>>() {

			@Override
			public void receive(ByteArray d, String categoryId, String actionId, ValueHolder<String> reply) {
				ActionResult result = sysInfo.performAction(categoryId, actionId);

				// A null result is reported as a failure with a generic message. An empty reply
				// string means success.
				if (result == null)
					result = new ActionResult("Unknown error.");
				if (result.isSuccess())
					reply.set("");
				else
					reply.set(result.message);
			}
		} , SignalExecutors.uiExecutor());
		// Runs the special action registered under the received id
		commandLayer.promptChannel.subscribe(queue, new BiSink<ByteArray, String>() {
			@Override
			public void receive(ByteArray d, String actionId) {
				// Unknown action ids are ignored.
				Runnable action = specialActions.get(actionId);
				if (action != null)
					action.run();
			}
		});
		// Ends the session when the server requests it
		engine.stringEvents.subscribe(queue, new AbstractSink<String>() {
			@Override
			public void receive(String message) {
				endSession(message);
			}
		});

		remoteService.controlSessionState.subscribe(queue, new AbstractSink<Integer>() {

			@Override
			public void receive(Integer newState) {
				// Any positive state turns privacy on; zero or negative turns it off. Only
				// privacyState listeners are told.
				setPrivacyScreen(newState > 0);
			}
		});

		streamController.bindListeners(queue);
		screenSharing.bindInputEvents(commandLayer, queue);
		eventHandler.bind(eventSource, queue);

		// Report the secure desktop state whenever capture availability changes
		streamController.activeState.subscribe(queue, new AbstractSink<Boolean>() {

			@Override
			public void receive(Boolean active) {
				// Inverted mapping: active capture reports "0", inactive capture reports "1".
				messageRouter.setEnvironment(ThinEnvironment.ENV_SESSION_SECUREDESKTOP, active ? "0" : "1");
			}
		}, SignalExecutors.uiExecutor());
	}

	@Override
	protected void startProtocol() {
		super.startProtocol();
		// getSessionInfo returns null until this has run.
		sessionInfo = new LocalFileSystemHandler(DeviceInfo.getStorageVolumeMap(context), secondaryChannel,
				sendQueue);

		// Sends the action list once the protocol channels are up.
		this.refreshActions();
	}

	@Override
	protected String getCompanyName() {
		return "ingredi support desk customer thin";
	}

	@Override
	protected AuthResult createAuthResult(String token) {
		// Every token is treated as a failure, with the token as the message.
		return new AuthResult(false, token);
	}

	@Override
	protected void onAuthenticated() {
		// The protocol must start before the chat binder is created on primaryChannel and
		// sendQueue.
		startProtocol();
		// A single conference with an empty device id stands in for every chat lookup.
		fallbackSource = new ChatConference() {

			ByteArray device = ArrayUtils.EMPTY;
			ChatState state = new ChatState(device);

			@Override
			public String getName() {
				return "";
			}

			@Override
			public ChatState getState() {
				return state;
			}
		};
		dispatcher = new ChatEventBinder(primaryChannel, sendQueue) {

			@Override
			protected ChatConference findConference(ByteArray id) {
				return fallbackSource;
			}
		};
		streamController.init();
	}

	@Override
	protected void onAuthenticationFailed() {
		streamController.stop();
	}

	@Override
	public void disconnect() {
		// When connected, this only sends a quit with an empty message; the local teardown runs
		// later through endSession. super.disconnect runs here only when not connected.
		if (isConnected()) {
			try {
				engine.sendControlQuit("");
			} catch (IOException e) {
				BlogLogger.errorStackTrace(this, e);
			}
		} else
			super.disconnect();
	}

	public void setScreenCapture(CaptureSource capture) {
		streamController.setCapturer(capture);
		this.refreshActions();
		if (capture != null) {
			// NSTV capability follows whether a capture source is present.
			messageRouter.setEnvironment(ThinEnvironment.ENV_CAP_NSTV, "1");
		} else {
			messageRouter.setEnvironment(ThinEnvironment.ENV_CAP_NSTV, "0");
		}
	}

	private void endSession(String message) {
		// One-shot. Clearing the session id afterwards makes canReconnect false, so an ended
		// session is never resumed.
		if (!finished) {
			finished = true;
			messages.fire(message);
			((SessionAddress) serverAddress).sessionId = "";
			super.disconnect();
		}
	}

	void setPrivacyScreen(boolean locked) {
		// Posts only on an actual change.
		if (privacyOn != locked) {
			privacyOn = locked;
			privacyState.fire(locked);
		}
	}

	public void refreshActions() {
		// Entries are added or overwritten but never removed from specialActions. The full list is
		// sent under the empty device id.
		List<CacheAction> actions = new ArrayList<CacheAction>();
		for (SpecialActionHandler action : actionProvider.getActionHandlers()) {
			specialActions.put(action.getId(), action.getRunnable());
			actions.add(new CacheAction(action.getId(), action.getDisplayName(), action.getPrompt()));
		}
		commandLayer.sendList(ArrayUtils.EMPTY, actions);
	}

    private InputController screenSharing;

    public void setInputInjector(InputInjector injector) {
		screenSharing.setInjector(injector);
		// The overlay flavour depends on whether an injector is set (null clears it).
		messageRouter.setEnvironment(ThinEnvironment.ENV_NSTV_OVERLAY, DeviceInfo.getDeviceFlavor(context, injector != null));
		this.refreshActions();
    }

	/**
	 * Called from initChannels only when no actionProvider was set beforehand.
	 */
	protected abstract SpecialActionProvider createActionProvider();
}
