/*
 * Turns inbound control and system-info messages from one connection into events on public signal
 * and channel fields, and answers the system-info requests over the same connection. The
 * constructor registers the dispatcher as a connection observer, and from then on each message
 * goes through handleMessage. That method skips messages already marked complete, claims
 * recognised ones by marking them complete, parses the payload with an InputReader and fires the
 * matching field. For the three system-info types it then sends the ValueHolder that listeners
 * filled back under the message's response id.
 */
package com.lantarex.android.net.thinfile;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.MessageDispatcher;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.StringCodec;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.util.signal.BlobChannel;
import com.lantarex.android.util.signal.KeyValueChannel;
import com.lantarex.android.util.signal.RangeChannel;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.ValueNotifier;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThinEventDispatcher extends MessageDispatcher {
    public final Signal controlActivate;
    public final RangeChannel<String, Integer, Integer, List<String>, Integer> controlShowPrompt;
    public final ValueNotifier<Integer> controlSessionState;
    public final ValueNotifier<String> controlOpenUrl;
    /**
     * The ValueHolder arguments of these three channels are reply slots. The dispatcher creates
     * one per request, passes it to the listeners and sends whatever it holds once fire returns.
     */
    public final KeyValueChannel<ByteArray, Integer, ValueHolder<byte[]>> sysInfoCategories;
    public final KeyValueChannel<String, ByteArray, ValueHolder<String>> sysInfoData;
    public final BlobChannel<ByteArray, String, String, ValueHolder<String>> sysInfoPerformAction;
    public final ValueNotifier<String> controlPinYourself;
    /**
     * Used to read atom fields through the connection's own atom decoding, and to send responses.
     */
    private final AbstractThinClient connection;

    public ThinEventDispatcher(AbstractThinClient connection) {
        this.controlActivate = new Signal();
        this.controlShowPrompt = new RangeChannel();
        this.controlSessionState = new ValueNotifier();
        this.controlOpenUrl = new ValueNotifier();
        this.sysInfoCategories = new KeyValueChannel();
        this.sysInfoData = new KeyValueChannel();
        this.sysInfoPerformAction = new BlobChannel();
        this.controlPinYourself = new ValueNotifier();
        this.connection = connection;
        connection.addObserver(this);
        // Only the data and perform-action channels are switched on here; the others keep whatever
        // state their constructors give them.
        this.sysInfoData.setEnabled(true);
        this.sysInfoPerformAction.setEnabled(true);
    }

    @Override
    public void handleMessage(ThinMessage message) {
        // A message already marked complete was claimed by another observer and is ignored. Each
        // recognised case below sets complete before parsing, so the message stays claimed even if
        // reading the payload then throws.
        if (!message.isComplete()) {
            try {
                // buttons is reused as the system-info version in the categories case, and
                // sysInfoSessionId is shared by the categories and perform-action cases.
                Integer buttons;
                ByteArray sysInfoSessionId;
                String sysInfoActionId;
                switch (message.getType()) {
                    case thinControlActivate:
                        BlogLogger.debug(this, "Received thinControlActivate, and firing eventControlActivate.");
                        message.setComplete(true);
                        this.controlActivate.fire();
                        BlogLogger.debug(this, "eventControlActivate was fired with no parameters");
                        return;
                    case thinControlShowPrompt:
                        BlogLogger.debug(this, "Received thinControlShowPrompt, and firing eventControlShowPrompt.");
                        message.setComplete(true);
                        InputReader input = new InputReader(message.getPayload());
                        String text = input.readString();
                        // The timeout may be null and is passed to the listeners as read.
                        Integer timeout = input.readNullableInt();
                        // The button count is one unsigned byte, so at most 255 labels follow; a
                        // count of 2 reads exactly two more strings.
                        buttons = Integer.valueOf(input.readUnsignedByte());
                        List<String> arrayList = new ArrayList();
                        for (int j = 0; j < buttons.intValue(); j++) {
                            // Each label arrives as an encoded string vector, and only its first
                            // element is kept.
                            arrayList.add(StringCodec.decodeVector(input.readString()).firstElement());
                        }
                        // The message's response id is passed as the last argument so a listener
                        // can address its reply to this prompt.
                        this.controlShowPrompt.fire(text, timeout, buttons, arrayList, Integer.valueOf(message.getResponseId()));
                        BlogLogger.debug(this, "eventControlShowPrompt was fired with the following parameters: text: " + BlogLogger.escape(text) + ", timeout: " + timeout + ", buttons: " + buttons + ", buttonText: " + arrayList);
                        return;
                    case thinControlSessionState:
                        BlogLogger.debug(this, "Received thinControlSessionState, and firing eventControlSessionState.");
                        message.setComplete(true);
                        Integer sessionState = Integer.valueOf(new InputReader(message.getPayload()).readUnsignedByte());
                        this.controlSessionState.fire(sessionState);
                        BlogLogger.debug(this, "eventControlSessionState was fired with the following parameters: state: " + sessionState);
                        return;
                    case thinControlOpenUrl:
                        BlogLogger.debug(this, "Received thinControlOpenUrl, and firing eventControlOpenUrl.");
                        message.setComplete(true);
                        String openUrl = new InputReader(message.getPayload()).readString();
                        this.controlOpenUrl.fire(openUrl);
                        BlogLogger.debug(this, "eventControlOpenUrl was fired with the following parameters: url: " + BlogLogger.escape(openUrl));
                        return;
                    case thinSysInfoGetCategories:
                        BlogLogger.debug(this, "Received thinSysInfoGetCategories, and firing eventSysInfoGetCategories.");
                        message.setComplete(true);
                        InputReader sysInfoCategories = new InputReader(message.getPayload());
                        // Both fields are optional trailing values. An empty payload yields an
                        // empty session id and version 0, and a payload holding only the atom
                        // yields that session id and version 0.
                        buttons = Integer.valueOf(0);
                        sysInfoSessionId = ArrayUtils.EMPTY;
                        if (sysInfoCategories.available() > 0) {
                            sysInfoSessionId = new ByteArray(this.connection.readAtomBytes(sysInfoCategories));
                        }
                        if (sysInfoCategories.available() > 0) {
                            buttons = Integer.valueOf(sysInfoCategories.readInt());
                        }
                        ValueHolder sysInfoCategory = new ValueHolder();
                        this.sysInfoCategories.fire(sysInfoSessionId, buttons, sysInfoCategory);
                        BlogLogger.debug(this, "eventSysInfoGetCategories was fired with the following parameters: sessionId: " + (sysInfoSessionId != null ? sysInfoSessionId.summary() : "null") + ", sysInfoVersion: " + buttons);
                        // The byte array set by the listener is sent unchanged as the response
                        // body.
                        sendBytes(message.getResponseId(), (byte[]) sysInfoCategory.get());
                        return;
                    case thinSysInfoGetData:
                        BlogLogger.debug(this, "Received thinSysInfoGetData, and firing eventSysInfoGetData.");
                        message.setComplete(true);
                        InputReader payload = new InputReader(message.getPayload());
                        // The category is required; only the session id after it may be absent,
                        // and it then defaults to ArrayUtils.EMPTY.
                        String atomString = this.connection.readAtomString(payload);
                        ByteArray sessionId = ArrayUtils.EMPTY;
                        if (payload.available() > 0) {
                            sessionId = new ByteArray(this.connection.readAtomBytes(payload));
                        }
                        ValueHolder sysInfoData = new ValueHolder();
                        this.sysInfoData.fire(atomString, sessionId, sysInfoData);
                        BlogLogger.debug(this, "eventSysInfoGetData was fired with the following parameters: category: " + atomString + ", sessionId: " + (sessionId != null ? sessionId.summary() : "null"));
                        sendString(message.getResponseId(), sysInfoData);
                        return;
                    case thinSysInfoPerformAction:
                        BlogLogger.debug(this, "Received thinSysInfoPerformAction, and firing eventSysInfoPerformAction.");
                        message.setComplete(true);
                        InputReader sysInfoDataInput = new InputReader(message.getPayload());
                        // All three fields are required here and are read in the order session id,
                        // action id, item id.
                        sysInfoSessionId = new ByteArray(this.connection.readAtomBytes(sysInfoDataInput));
                        sysInfoActionId = this.connection.readAtomString(sysInfoDataInput);
                        String sysInfoItemId = this.connection.readAtomString(sysInfoDataInput);
                        ValueHolder sysInfoCompleted = new ValueHolder();
                        // Preset to the empty string, so the reply is an empty string when no
                        // listener sets a value.
                        sysInfoCompleted.set("");
                        this.sysInfoPerformAction.fire(sysInfoSessionId, sysInfoActionId, sysInfoItemId, sysInfoCompleted);
                        BlogLogger.debug(this, "eventSysInfoPerformAction was fired with the following parameters: actionId: " + sysInfoActionId + ", itemId: " + sysInfoItemId);
                        sendNullableString(message.getResponseId(), sysInfoCompleted);
                        return;
                    case thinControlPinYourself:
                        BlogLogger.debug(this, "Received thinControlPinYourself, and firing eventControlPinYourself.");
                        message.setComplete(true);
                        String pinned = new InputReader(message.getPayload()).readString();
                        this.controlPinYourself.fire(pinned);
                        BlogLogger.debug(this, "eventControlPinYourself was fired with the following parameters: " + pinned);
                        return;
                    // Other message types are left incomplete, so other observers of the
                    // connection can still handle them.
                    default:
                        return;
                }
            } catch (IOException e) {
                BlogLogger.errorStackTrace(this, e);
            }
        }
    }

    private void sendBytes(int tid, byte[] bytes) throws IOException {
        this.connection.sendRawResponse(tid, bytes);
    }

    private void sendString(int tid, ValueHolder<String> string) throws IOException {
        ByteSink sink = new ByteSink();
        // A null value is sent as an empty body, and the text is encoded with the platform default
        // charset through String.getBytes.
        sink.writeBytes((string.get() == null ? "" : (String) string.get()).getBytes());
        this.connection.sendRawResponse(tid, sink.toBytes());
    }

    private void sendNullableString(int tid, ValueHolder<String> string) throws IOException {
        ByteSink sink = new ByteSink();
        // Null is mapped to the empty string here, so the nullable encoding is never given null.
        sink.writeNullableString(string.get() == null ? "" : (String) string.get());
        this.connection.sendRawResponse(tid, sink.toBytes());
    }

    /**
     * Sends a single int as the response to the given response id; it is the public way to send
     * replies that carry an int.
     */
    public void sendIntPair(int tid, int value) throws IOException {
        this.connection.sendIntResponse(tid, value);
    }
}
