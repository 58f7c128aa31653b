/*
 * Walks a noise-suppression report as a series of length-prefixed records starting at byte 17, and
 * posts one message per record. In each record, bytes 0–1 give its length, bytes 2–3 the parameter
 * id and bytes 4–5 the value. An on/off record becomes what 30034 with a Boolean, and a level
 * record becomes 30035 with the integer level.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.State;

import app.enums.NoiseSuppressionParam;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

public class AnsHandler implements PacketHandler {
    private final Handler handler;
    private final int channel;

    public AnsHandler(Handler handler, int channel) {
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        int totalLength = data.length;

        // Start processing from the 18th byte of data
        byte[] ansData = new byte[totalLength - 17];
        System.arraycopy(data, 17, ansData, 0, ansData.length);

        int offset = 0;
        // Example: a 29-byte packet gives 12 bytes in ansData, and the loop runs while offset is
        // below 11, so two 6-byte records at offsets 0 and 6 are both read.
        while (offset < totalLength - 18) {
            int messageLength = ByteUtils.readInt(ansData, offset, offset + 1);
            // A length below 6 cannot hold the id and value fields, and one past the remaining
            // bytes would overrun the copy, so either ends the walk; this also stops a zero length
            // from looping at the same offset forever.
            if (messageLength < 6 || messageLength > ansData.length - offset) {
                break;
            }
            byte[] messageData = new byte[messageLength];
            System.arraycopy(ansData, offset, messageData, 0, messageLength);

            int paramId = ByteUtils.readInt(messageData, 2, 3);
            NoiseSuppressionParam ansParam = NoiseSuppressionParam.fromCode(paramId);

            Message message = Message.obtain();
            if (ansParam == NoiseSuppressionParam.ANS_ON_OFF) {
                int isOpen = ByteUtils.readInt(messageData, 4, 5);
                message.what = 30034;
                message.arg1 = channel;
                message.obj = isOpen == State.OPEN.getValue();
            } else if (ansParam == NoiseSuppressionParam.ANS_LEVEL) {
                int level = ByteUtils.readInt(messageData, 4, 5);
                message.what = 30035;
                message.obj = level;
                message.arg1 = channel;
            }
            // Records with any other id still send a message, with what left at 0 and neither arg1
            // nor obj set.
            handler.sendMessage(message);
            offset += messageLength;
        }
        return null;
    }
}
