/*
 * Packs OutputSelect codes into an int masked to eight bits, and sends Android broadcasts that
 * carry the SDK serial number and a message.
 */
package app.report;

import android.content.Intent;

import app.enums.OutputSelect;

import com.solvifen.swiss.sdk.SDKHelper;

public class ConnectBroadcaster {

    /**
     * ORs the low bytes of both codes, with no shift.
     */
    public static int packBits2(OutputSelect first, OutputSelect second) {
        return second.getCode() & 255 | first.getCode() & 255;
    }

    /**
     * Each code takes two bits, with first lowest. Example: codes 1, 2, 3 and 0 give 1 + 8 + 48 +
     * 0 = 57.
     */
    public static int packBits4(OutputSelect first, OutputSelect second, OutputSelect third, OutputSelect fourth) {
        return (fourth.getCode() << 6) & 255 | (third.getCode() << 4) & 255 | (second.getCode() << 2) & 255 | (first.getCode() << 0) & 255;
    }

    /**
     * Both broadcasts differ only in their action string and go out through the context held by
     * SDKHelper.
     */
    public static void sendConnectBroadcast(String message) {
        Intent intent = new Intent("action_swiss_other_app_connect");
        intent.putExtra("swiss_intent_key", SDKHelper.getSerialNumber());
        intent.putExtra("swiss_intent_hint", message);
        SDKHelper.getContext().sendBroadcast(intent);
    }

    public static void sendReconnectBroadcast(String message) {
        Intent intent = new Intent("action_swiss_reconnect");
        intent.putExtra("swiss_intent_key", SDKHelper.getSerialNumber());
        intent.putExtra("swiss_intent_hint", message);
        SDKHelper.getContext().sendBroadcast(intent);
    }
}
