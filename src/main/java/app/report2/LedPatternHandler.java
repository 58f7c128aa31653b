/*
 * Forwards an LED array pattern report. When the first message id maps to
 * LedFeature.LED_ARRAY_PATTERN, the colour value at bytes 21–22 is posted as 30028 with the
 * channel, and other extended parameters are ignored. No payload is returned.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import app.enums.LedFeature;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

public final class LedPatternHandler implements PacketHandler {

    private final Handler handler;
    private final int channel;

    public LedPatternHandler(Handler handler, int channel) {
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        int code = parser.firstMsgId;
        if (LedFeature.fromCode(code) == LedFeature.LED_ARRAY_PATTERN) {

            int color = ByteUtils.readInt(data, 21, 22);
            Message message = Message.obtain();
            message.what = 30028;
            message.obj = color;
            message.arg1 = channel;
            handler.sendMessage(message);
        }

        return null;
    }
}
