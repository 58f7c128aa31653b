/*
 * Builds a header-only packet from the header template. It sets byte 3 to the header length,
 * stamps and advances the shared sequence, copies the shared flags and puts
 * ByteUtils.checksumPrefix(data, 8) at index 8.
 */
package command;

import app.report.ByteUtils;
import buffer.DataBuffer;
import frame.PacketFactory;
import frame.PacketTemplate;

public class SimpleCommand implements PacketTemplate {

    @Override
    public byte[] build(DataBuffer buffer) {
        byte[] data = new byte[PacketTemplate.headerTemplate.length];
        System.arraycopy(PacketTemplate.headerTemplate,0, data,0, PacketTemplate.headerTemplate.length);
        data[3] = (byte)data.length;
        // The sequence wraps: after 255 is written it becomes 256, which resets to 0 here, so the
        // stamped byte stays in 0..255.
        if(PacketFactory.sequence > 0xff){
            PacketFactory.sequence = 0;
        }
        data[5] = (byte)((PacketFactory.sequence++) & 0xff);
        data[6] = (byte)(PacketFactory.flags & 0xff);
        data[7] = 0x00;
        data[8] = ByteUtils.checksumPrefix(data,8);
        return data;
    }
}
