/*
 * Walks a monitor report after byte 17 as length-prefixed records, each holding an id at bytes 2–3
 * and a value at bytes 4–5. The both-channel record posts its integer value as 30027. The mute
 * record posts a Boolean as 30038, true when the value equals the open state. Other ids are
 * skipped.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.State;

import app.enums.MonitorChannel;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

public final class MonitorHandler implements PacketHandler {

    private final Handler handler;
    private final int channel;

    public MonitorHandler(Handler handler, int channel) {
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {

        int length = data.length - 17;
        byte[] b = new byte[length];
        System.arraycopy(data, 17, b, 0, b.length);

        int i = 0;
        // Example: a 29-byte packet gives 12 bytes in b, and i runs while below 11, so a record
        // can start no later than b[10].
        while (i < data.length - 18) {
            int offset = ByteUtils.readInt(b, i, i + 1);
            // A record shorter than 6 bytes or longer than what remains stops the walk, so a bad
            // length cannot overrun b or stall the loop at the same offset.
            if (offset < 6 || offset > b.length - i) {
                break;
            }
            byte allByte[] = new byte[offset];
            System.arraycopy(b, i, allByte, 0, allByte.length);

            int topByte = ByteUtils.readInt(allByte, 2, 3);
            Message message0;

            if (topByte == MonitorChannel.MONITOR_BOTH_CHANNEL.getCode()) {
                int val = ByteUtils.readInt(allByte, 4, 5);
                message0 = Message.obtain();
                message0.what = 30027;
                message0.obj = val;
            } else if (topByte == MonitorChannel.MONITOR_MUTE.getCode()) {
                int val = ByteUtils.readInt(allByte, 4, 5);
                message0 = Message.obtain();
                message0.what = 30038;
                message0.obj = val == State.OPEN.getValue();
            } else {
                // Unrecognised ids obtain no message and just advance past the record.
                i += allByte.length;
                continue;
            }

            message0.arg1 = channel;
            handler.sendMessage(message0);

            i += allByte.length;

        }

        return null;
    }


}
