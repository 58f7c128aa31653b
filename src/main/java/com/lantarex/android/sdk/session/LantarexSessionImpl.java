/*
 * Turns a session key or an issue id into a session key URL, mapping each ApplianceException kind
 * to a SessionStartException kind, then creates a session core for that URL. The core calls
 * wireSession after each authentication; on success it picks screen capture and input injection
 * and subscribes delegate callbacks for chat, rep presence, prompts, URL pushes, storage requests,
 * screen sharing, reconnects and the end of the session. The camera methods keep at most one
 * InsightStream. Methods that use core directly need a started session, since core is null before
 * a start and after endSession.
 */
package com.lantarex.android.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.WindowManager;

import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.ApplianceLookup;
import com.lantarex.android.common.appliance.session.IssueSessionRequest;
import com.lantarex.android.common.android.screensharing.ScreenSharingSelector;
import com.lantarex.android.common.android.screensharing.capture.ProjectionCapture;
import com.lantarex.android.common.android.storage.DocumentFileSystem;
import com.lantarex.android.common.android.touch.AndroidTouchPlatform;
import com.lantarex.android.common.store.chat.ChatMessage;
import com.lantarex.android.scccommon.address.SessionAddress;
import com.lantarex.android.scccommon.view.InsightStream;
import com.lantarex.android.sdk.LantarexInsightView;
import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.sdk.LantarexSessionDelegate;
import com.lantarex.android.sdk.PromptSelection;
import com.lantarex.android.sdk.SessionStartException;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.PrefUtils;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.BiSink;
import com.lantarex.android.util.signal.QuintSink;
import com.lantarex.android.util.signal.EventCallback;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SignalQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation behind LantarexSession. Every listener it registers goes into subscriptions, which
 * is drained when the core reports a disconnect.
 */
public class LantarexSessionImpl implements LantarexSession
{
    /**
     * False until controlSessionState reports 1; comparing against it lets the delegate hear only
     * changes, not repeated statuses.
     */
    private boolean repInSession;
    private String host;
    private int port;
    private Context context;
    /**
     * Also cleared at the start of each successful wiring, so a re-authentication never leaves two
     * listeners on one signal.
     */
    private SignalQueue subscriptions = new SignalQueue();
    private LantarexSessionDelegate delegate;
    /**
     * Private to this object: wireSession subscribes sessionDidConnect to it and fires it straight
     * away, once per successful authentication.
     */
    private Signal connectionState = new Signal();
    private AbstractSessionCore core;
    /**
     * Kept even while no core exists, so wireSession can hand it to a core created later;
     * startCamera also builds the stream on it.
     */
    private Activity runningActivity;
    private com.lantarex.android.scccommon.sysinfo.SysInfoProvider sysInfoProvider;
    private com.lantarex.android.scccommon.SpecialActionProvider specialActionProvider;
    private String clientId;
    /**
     * Null while no camera stream runs; startCamera, stopCamera, swapCamera and enableTorch all
     * check it.
     */
    private InsightStream insightStream;
    /**
     * Built once from the default display; each wiring and each scraper permission grant ask it
     * again for the best capturer and injector.
     */
    private ScreenSharingSelector screenShare;

    public LantarexSessionImpl(Context context, String clientId, String host, int port, LantarexSessionDelegate delegate, SysInfoProvider sysInfoProvider, SpecialActionProvider specialActionProvider)
    {
        this.sysInfoProvider = sysInfoProvider;
        this.specialActionProvider = specialActionProvider;
        this.clientId = clientId;
        this.context = context;
        this.host = host;
        this.port = port;
        this.delegate = delegate;
        PrefUtils.init(context, null);
        screenShare = new ScreenSharingSelector(context, ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
    }

    @Override
    public boolean isSessionConnected() {
        // False before any start and after endSession, because both leave core null.
        return core != null && core.isConnected();
    }

    @Override
    public boolean isRepInSession() {
        return repInSession;
    }

    @Override
    public void endSession() {
        // The camera stream and its annotation listeners go first, while core still exists. After
        // core is nulled, a new start is needed before methods that use core, and a second
        // endSession call throws NullPointerException.
        stopCamera();
        core.disconnect();
        core = null;
    }

    @Override
    public void sendChat(String message) {
        // Only the text varies; the other arguments are fixed empty or null values, and core must
        // be set.
        core.getPrimaryChannel().chatSimple.write(false, message, ArrayUtils.EMPTY, new ArrayList<ByteArray>(), 0, null);
    }

    @Override
    public LantarexSession startWithSessionKey(String sessionKey) throws SessionStartException {
        // Port 0 or below means the host alone; host h with port 8443 gives h:8443.
        String hostAndPort = port > 0 ? host + ":" + port : host;
        String sessionKeyUrl;
        try {
            // The gateway key of the looked-up appliance becomes the session key URL handed to
            // connectSession.
            sessionKeyUrl = ApplianceLookup.fetchApplianceInfo(context, hostAndPort, sessionKey).getGatewayKey();
        } catch (ApplianceException e) {
            // Every lookup failure leaves as a SessionStartException with the original as cause:
            // SSL, invalid or unknown host map to HOST_ERROR, network down or timeout to
            // NETWORK_ERROR, non-appliance or old appliance to APPLIANCE_ERROR, a server message
            // to SERVER_ERROR, anything else to UNKNOWN_ERROR.
            switch (e.errorType) {
                case SSL_ERROR:
                case INVALID_HOST:
                case HOST_NOT_FOUND:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.HOST_ERROR);
                case NETWORK_DOWN:
                case TIMED_OUT:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.NETWORK_ERROR);
                case NOT_AN_APPLIANCE:
                case OLD_APPLIANCE:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.APPLIANCE_ERROR);
                case SERVER_MESSAGE:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.SERVER_ERROR);
                default:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.UNKNOWN_ERROR);
            }
        }
        return connectSession(sessionKeyUrl);
    }

    @Override
    public LantarexSession startWithIssueId(String issueId) throws SessionStartException {
        String sessionKeyUrl;
        try {
            // Host and port go in separately here, without the host:port joining used for a
            // session key, together with the client id and the fixed "thin" string.
            sessionKeyUrl = new IssueSessionRequest(context, host, port, clientId, "thin", issueId).requestSessionKey();
        } catch (ApplianceException e) {
            // Same error mapping as startWithSessionKey, so callers can branch on getError the
            // same way for both starts.
            switch (e.errorType) {
                case SSL_ERROR:
                case INVALID_HOST:
                case HOST_NOT_FOUND:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.HOST_ERROR);
                case NETWORK_DOWN:
                case TIMED_OUT:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.NETWORK_ERROR);
                case NOT_AN_APPLIANCE:
                case OLD_APPLIANCE:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.APPLIANCE_ERROR);
                case SERVER_MESSAGE:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.SERVER_ERROR);
                default:
                    throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.UNKNOWN_ERROR);
            }
        }
        return connectSession(sessionKeyUrl);
    }

    LantarexSession connectSession(String sessionKeyUrl)
    {
        // The core calls wireSession once it has authenticated, before it reads the server's
        // first messages.
        core = createCore(sessionKeyUrl);
        // Returns before authentication finishes; delegate callbacks report what follows.
        return this;
    }

    /**
     * Runs from the core's onAuthenticated, once per authentication. A failed authentication still
     * leaves core assigned but subscribes nothing and fires no callback.
     */
    void wireSession(AbstractSessionCore authenticated)
    {
        core = authenticated;
        if(core.getAuthResult().success) {
            // A reconnect authenticates again: its wiring replaces the earlier one.
            subscriptions.clear();
            // The clear above dropped the annotation listeners too, so a camera stream that is
            // still running gets them again.
            if(insightStream != null) {
                subscribeToAnnotationEvents();
            }
            // Capture and input injection are chosen again on every successful authentication.
            core.setScreenCapture(screenShare.findBestScraper());
            core.setInputInjector(screenShare.findBestInjector());

            // On API 29 and later a storage request names a volume by its description; the
            // matching volume's open-document-tree intent goes to the delegate, and the app
            // returns the result through grantStoragePermission. No match means no callback, and
            // if several volumes share the description the last one wins.
            if(Build.VERSION.SDK_INT >= 29
                    && (core.getSessionInfo() instanceof DocumentFileSystem)) {
                ((DocumentFileSystem)core.getSessionInfo()).permissionRequester.subscribe(subscriptions, new AbstractSink<String>() {
                    @Override
                    public void receive(String value) {
                        StorageVolume volume = null;
                        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                        List<StorageVolume> volumes = storageManager.getStorageVolumes();
                        for(StorageVolume vol : volumes) {
                            if(value.equals(vol.getDescription(context))) { volume = vol; }
                        }
                        if(volume != null)
                        {
                            delegate.storagePermissionRequested(volume.createOpenDocumentTreeIntent());
                        }
                    }
                });
            }
            // Applies the stored activity to the newly wired core's capturer and injector.
            setRunningActivity(runningActivity);
            subscribeToSessionEvents();
            // The screenshot argument is ignored; only the on flag picks the callback.
            core.getCommandLayer().screenSharingChanged.subscribe(subscriptions, new BiSink<ByteArray, Boolean>() {
                @Override
                public void receive(ByteArray screenShot, Boolean on) {
                    if(on) {
                        delegate.screenSharingStarted();
                    } else {
                        delegate.screenSharingStopped();
                    }
                }
            });

            // Reconnect start and success come from two separate core signals, reconnectSignal
            // here and connectedSignal below.
            core.reconnectSignal.subscribe(subscriptions, new EventCallback() {
                @Override
                public void onEvent() {
                    delegate.sessionReconnectStart();
                }
            });
            // After telling the delegate, drops every subscription, this one included, so nothing
            // from this wiring reaches the delegate afterwards.
            core.endSignal.subscribe(subscriptions, new EventCallback() {
                @Override
                public void onEvent() {
                    delegate.sessionDidDisconnect();
                    subscriptions.clear();
                }
            });
            core.connectedSignal.subscribe(subscriptions, new EventCallback() {
                @Override
                public void onEvent() {
                    delegate.sessionReconnectSucceeded();
                }
            });
            connectionState.subscribe(subscriptions, new EventCallback() {
                @Override
                public void onEvent() {
                    delegate.sessionDidConnect();
                }
            });
            // Fired synchronously right after subscribing, so sessionDidConnect runs inside
            // wireSession on each successful authentication, a re-authentication included.
            connectionState.fire();
        }
    }

    AbstractSessionCore createCore(String sessionKeyUrl) {
        // AndroidTouchPlatform fills the ServiceFactory parameter, and SessionAddress carries
        // host, port, client id and session key URL.
        AbstractSessionCore localCore = new AbstractSessionCore(new AndroidTouchPlatform(context),
                context, new SessionAddress(host, port, clientId, sessionKeyUrl)) {
            // Both providers are the instances given to the constructor, shared by every core this
            // object creates.
            @Override
            protected com.lantarex.android.scccommon.sysinfo.SysInfoProvider getSysInfoProvider() {
                return sysInfoProvider;
            }

            @Override
            protected com.lantarex.android.scccommon.SpecialActionProvider createActionProvider() {
                return specialActionProvider;
            }

            @Override
            protected String getUserName() {
                String user = delegate.getSessionUser();
                if(user != null) {
                    return user;
                }
                return Build.PRODUCT;
            }

            @Override
            protected void onAuthenticated() {
                // The parent's handling runs first; wireSession then reads the authentication
                // result from this same core.
                super.onAuthenticated();
                wireSession(this);
            }

            @Override
            protected String getComputerName() {
                String device = delegate.getSessionDevice();
                if(device != null) {
                    return device;
                }
                return "Android";
            }
        };
        return localCore;
    }

    @Override
    public void setRunningActivity(Activity runningActivity)
    {
        this.runningActivity = runningActivity;
        // With no core yet, only the field changes; wireSession applies it later.
        if(core != null) {
            core.setActivity(runningActivity);
        }
    }

    @Override
    public void promptScraperPermission(Activity activity, int requestCode) {
        ProjectionCapture scraper = screenShare.getDisplayScraper();
        // -1 is Activity.RESULT_OK: a display scraper that already holds an OK result is not asked
        // again, while any other stored code leads to a new request.
        if (!((Integer) (-1)).equals(scraper.getResultCode())) {
            scraper.requestPermission(activity, requestCode);
        }
    }

    @Override
    public void grantScraperPermission(int code, Intent data) {
        screenShare.getDisplayScraper().onActivityResult(code, data);
        // Re-runs the capture choice so the new result can take effect; core must exist.
        core.setScreenCapture(screenShare.findBestScraper());
    }

    @Override
    public void grantStoragePermission(Intent data) {
        // Below API 29 the result is ignored; from 29 on, the session info is cast to
        // DocumentFileSystem, as in the storage request path of wireSession.
        if(Build.VERSION.SDK_INT >= 29) {
            ((DocumentFileSystem) core.getSessionInfo()).onPermissionResult(data);
        }
    }

    private void subscribeToSessionEvents()
    {
        // Batches flagged old are skipped; the texts of a new batch are joined with no separator,
        // so "Hi" and "there" reach the delegate as "Hithere". Exceptions, the delegate's
        // included, are logged rather than passed back to the signal.
        core.getFallbackSource().getState().flushedMessages.subscribe(subscriptions, new BiSink<List<ChatMessage>, Boolean>() {
            @Override
            public void receive(List<ChatMessage> messages, Boolean old) {
                try {
                    if (!old) {
                        Iterator<ChatMessage> it = messages.iterator();
                        StringBuilder message = new StringBuilder();
                        while(it.hasNext()) {
                            ChatMessage msg = it.next();
                            message.append(msg.getText());
                        }
                        delegate.didReceiveChatMessage(message.toString());
                    }
                } catch(Exception e) {
                    BlogLogger.errorStackTrace(this, e);
                }
            }
        });
        // Other status values change nothing, and a repeated 1 or 0 does not notify twice.
        core.getRemoteService().controlSessionState.subscribe(subscriptions, new AbstractSink<Integer>() {
            @Override
            public void receive(Integer status) {
                try {
                    // 1: a rep joined the session, 0: the rep left it
                    if (status == 1) {
                        if(!repInSession) { delegate.repDidConnect(); }
                        repInSession = true;
                    } else if (status == 0) {
                        if(repInSession) { delegate.repDidDisconnect(); }
                        repInSession = false;
                    }
                } catch(Exception e) {
                    BlogLogger.errorStackTrace(this, e);
                }
            }
        });

        // The default button is not used; prompt_id is captured so the index the app picks is sent
        // back paired with it, and a failed send is only logged.
        core.getRemoteService().controlShowPrompt.subscribe(subscriptions, new QuintSink<String, Integer, Integer, List<String>, Integer>() {
            @Override
            public void receive(String str, Integer icon, Integer default_button, List<String> buttons, final Integer prompt_id) {

                delegate.showPrompt(str, buttons, icon, new PromptSelection() {
                    @Override
                    public void buttonSelected(int index) {
                        try {
                            core.getRemoteService().sendIntPair(prompt_id, index);
                        } catch(IOException e) {
                            BlogLogger.errorStackTrace(this, e);
                        }
                    }
                });
            }
        });

        core.getRemoteService().controlOpenUrl.subscribe(subscriptions, new AbstractSink<String>() {
            @Override
            public void receive(String s) {
                // The URL is passed on as received.
                delegate.didReceiveUrlPush(s);
            }
        });
    }

    @Override
    public void startCamera(LantarexInsightView stream, int camera) throws Exception {
        // One stream at a time: a second call logs a warning, keeps the running stream and ignores
        // both arguments.
        if(insightStream != null) {
            BlogLogger.warn(this, "Camera stream already active, use swapCamera() instead.");
            return;
        }
        // Built on the stored running activity and the current core.
        insightStream = new InsightStream(runningActivity, stream, camera, core);
        // Annotation listeners live in subscriptions, so endSignal or a re-authentication drops
        // them; wireSession restores them while the stream exists.
        subscribeToAnnotationEvents();
    }

    private void subscribeToAnnotationEvents()
    {
        insightStream.annotationsStarted.subscribe(subscriptions, new EventCallback() {
            @Override
            public void onEvent() {
                delegate.annotationsStarted();
            }
        });
        insightStream.annotationsEnded.subscribe(subscriptions, new EventCallback() {
            @Override
            public void onEvent() {
                delegate.annotationsEnded();
            }
        });
    }

    @Override
    public void stopCamera() {
        // Does nothing without a stream; otherwise stops it, removes its two listeners and clears
        // the field so startCamera can run again.
        if(insightStream != null) {
            insightStream.stop();
            insightStream.annotationsStarted.unsubscribe(subscriptions);
            insightStream.annotationsEnded.unsubscribe(subscriptions);
            insightStream = null;
        }
    }

    @Override
    public void swapCamera(int camera) throws Exception {
        // Swapping needs a running stream and throws otherwise.
        if(insightStream == null) {
            throw new Exception("No camera stream is currently active, use startCamera() instead.");
        }
        insightStream.swapCamera(camera);
    }

    @Override
    public boolean enableTorch(boolean enable) {
        // Returns the stream's own result; without a stream, logs a warning and reports false.
        if(insightStream != null)
        {
            return insightStream.setTorch(enable);
        }
        BlogLogger.warn(this, "Torch not enabled, no Insight stream is active.");
        return false;
    }

    @Override
    public void setPrivacyScreen(boolean privacy) {
        // Needs core to be set.
        core.getStreamController().setPrivacyScreen(privacy);
    }
}
