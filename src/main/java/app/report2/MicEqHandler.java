/*
 * Decodes microphone EQ reports from the bytes after offset 17. If the first record's id is the
 * first user-defined band, five band gains are collected into an int array and posted as 30037.
 * Otherwise the body is walked as length-prefixed records, and preset and left, right or
 * both-channel gain records are posted as 30018, 30031, 30032 and 30030.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.MicPresetEQ;

import app.enums.EqParam;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

public class MicEqHandler implements PacketHandler {

    private Handler handler;
    private int channel;

    public MicEqHandler(Handler handler, int channel) {
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        int i;
        int length = data.length - 17;
        byte[] b = new byte[length];
        System.arraycopy(data, 17, b, 0, b.length);

        if (EqParam.fromCode(ByteUtils.readInt(b, 2, 3)) == EqParam.USR_DEF_G_BAND1) {
            int gain[] = new int[5];

            for (i = 0; i < 5; i++) {
                // Gains are read from b[5], b[11], b[17], b[23] and b[29], each 6 bytes apart; the
                // signed byte is sign-extended, so 0xFE becomes -2.
                gain[i] = b[5 + i * 6];
            }
            Message message = Message.obtain();
            message.what = 30037;
            message.obj = gain;
            message.arg1 = channel;
            handler.sendMessage(message);

        } else {
            i = 0;
            // With a 29-byte packet, b has 12 bytes and i runs while below 11, so the last record
            // can start at b[10] at most.
            while (i < data.length - 18) {

                int offset = ByteUtils.readInt(b, i, i + 1);
                // Lengths under 6 or beyond the remaining bytes end the walk, which also stops a
                // zero length from repeating at the same offset forever.
                if (offset < 6 || offset > b.length - i) {
                    break;
                }

                byte[] b2 = new byte[offset];
                System.arraycopy(b, i, b2, 0, b2.length);

                EqParam mode = EqParam.fromCode(ByteUtils.readInt(b2, 2, 3));

                Message message = Message.obtain();

                if (mode == EqParam.SYS_PRESET_EQ) {
                    int eq = ByteUtils.readInt(b2, 4, 5);
                    message.what = 30018;
                    message.obj = MicPresetEQ.valueOf(eq);
                } else if (mode == EqParam.MIC_LEFT_CHANNEL_G) {
                    int eq = ByteUtils.readInt(b2, 4, 5);
                    message.what = 30031;
                    message.obj = eq;
                } else if (mode == EqParam.MIC_RIGHT_CHANNEL_G) {
                    int eq = ByteUtils.readInt(b2, 4, 5);
                    message.what = 30032;
                    message.obj = eq;
                } else if (mode == EqParam.MIC_BOTH_CHANNEL_G) {
                    int eq = ByteUtils.readInt(b2, 4, 5);
                    message.what = 30030;
                    message.obj = eq;
                } else {
                    // Unknown records are skipped: the unused message goes back to the pool and
                    // the offset still advances by the record length.
                    message.recycle();
                    i += b2.length;
                    continue;
                }
                message.arg1 = channel;
                handler.sendMessage(message);

                i += b2.length;
            }
        }
        return null;
    }

}
