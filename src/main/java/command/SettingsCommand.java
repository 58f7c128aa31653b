package command;

import buffer.DataBuffer;
import frame.PacketBuilder;
import frame.PacketTemplate;

public class SettingsCommand extends PacketBuilder {
    @Override
    public byte[] buildBody(DataBuffer buffer) {
        byte[] body = new byte[PacketTemplate.shortTemplate.length];
        System.arraycopy(PacketTemplate.shortTemplate, 0, body, 0, PacketTemplate.shortTemplate.length);
        // Each pair holds the value's high byte, then its low 8 bits. For example, 300 gives 1
        // and 44.
        body[2] = (byte)((buffer.getEnd()>>8) & 0xff);
        body[3] = (byte)(buffer.getEnd() & 0xff);
        body[4] = (byte)((buffer.getCount()>>8) & 0xff);
        body[5] = (byte)(buffer.getCount() & 0xff);
        return body;
    }
}
