/*
 * Builds a time-sync body, which is a copy of the short template with a 32-bit big-endian time
 * written into bytes 2..5.
 */
package command;

import android.os.SystemClock;
import buffer.DataBuffer;
import frame.PacketBuilder;
import frame.PacketFactory;
import frame.PacketTemplate;

public class TimeSyncCommand extends PacketBuilder {

    @Override
    public byte[] buildBody(DataBuffer buffer) {
        byte[] body = new byte[PacketTemplate.shortTemplate.length];
        System.arraycopy(PacketTemplate.shortTemplate, 0, body, 0, PacketTemplate.shortTemplate.length);
        long time = buffer.getCount();
        // A count of 0 switches to the milliseconds since PacketFactory.bootTime. Only the low 32
        // bits are written, so 70000 gives 0, 1, 17, 112.
        if(buffer.getCount() == 0){
            // time elapsed since bootTime.
            time = SystemClock.elapsedRealtime() - PacketFactory.bootTime;
        }
        body[2] = (byte)((time >> 24) & 0xFF);
        body[3] = (byte)((time >> 16) & 0xFF);
        body[4] = (byte)((time >> 8) & 0xFF);
        body[5] = (byte)(time & 0xFF);
        return body;
    }
}
