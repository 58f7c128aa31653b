/*
 * Builds over-the-air update packets and picks the body by the buffer's start value. A start of 0
 * or 2 gives a length header, and 1 gives the raw data that build kept before calling the base
 * build.
 */
package command;

import app.enums.OtaType;
import buffer.DataBuffer;
import frame.PacketBuilder;
import frame.PacketTemplate;

public class OtaCommand extends PacketBuilder {
    private byte[] payload = null;
    /**
     * Copies the short template into an array two bytes longer. It writes the OTA type at index 2
     * and the buffer count as a 32-bit big-endian value at 4..7, so a count of 1000 gives 0, 0, 3,
     * 232.
     */
    private byte[] buildLengthHeader(DataBuffer buffer){
        byte[] data = new byte[PacketTemplate.shortTemplate.length + 0x02];
        System.arraycopy(PacketTemplate.shortTemplate,0,data,0, PacketTemplate.shortTemplate.length);
        data[2] = (byte)(OtaType.BLUETOOTH_OTA.getCode() & 0xFF);
        data[3] = ((byte)0x00);
        int len = buffer.getCount();
        data[4] = (byte)((len >> 24) & 0xFF);
        data[5] = (byte)((len >> 16) & 0xFF);
        data[6] = (byte)((len >> 8) & 0xFF);
        data[7] = (byte)(len & 0xFF);
        return data;
    }

    @Override
    public byte[] build(DataBuffer buffer) {
        payload = buffer.getData();
        return super.build(buffer);
    }

    @Override
    public byte[] buildBody(DataBuffer buffer) {
        if(0 == buffer.getStart() || 2 == buffer.getStart()){
            return buildLengthHeader(buffer);
        }else if(1 == buffer.getStart()){
            return payload;
        }
        // Any other start gives null, and the base build then returns null without making a
        // packet.
        return null;
    }
}
