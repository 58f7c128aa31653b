/*
 * Assembles a full packet in a fixed order. The subclass's buildBody supplies the body, and build
 * derives both lengths from it, then fills a sub-header and a header from templates. It joins
 * header, sub-header, body and a trailing checksum. The lengths sit in fields that buildSubHeader
 * and buildHeader read, so they must be set first, and each build that yields a body advances the
 * shared sequence in PacketFactory.
 */
package frame;

import app.report.ByteUtils;
import buffer.DataBuffer;

public abstract class PacketBuilder  implements PacketTemplate {
    private byte[] header;
    private byte[] subHeader;
    private byte[] body;
    private int shortLength = -1;  //second header
    private int totalLength = -1;   //total packet length

    /**
     * The total length goes into header byte 3 as a single byte. The sequence wraps to 0 once it
     * passes 255.
     */
    private void buildHeader(){
        header = new byte[PacketTemplate.headerTemplate.length];
        System.arraycopy(PacketTemplate.headerTemplate,0,header,0,PacketTemplate.headerTemplate.length);
        if(totalLength>0){
            header[3] = (byte)totalLength;
        }
        if(PacketFactory.sequence > 0xff){
            PacketFactory.sequence = 0;
        }
        header[5] = (byte)((PacketFactory.sequence++) & 0xff);
        header[6] = (byte)(PacketFactory.flags & 0xff);
        header[8] = ByteUtils.checksumPrefix(header,8);
    }

    /**
     * Byte 5 takes the body length plus the short template length, and byte 7 takes the command
     * code, both cut to their low 8 bits.
     */
    private void buildSubHeader(int cmd){
        subHeader = new byte[PacketTemplate.subHeaderTemplate.length];
        System.arraycopy(PacketTemplate.subHeaderTemplate,0,subHeader,0,PacketTemplate.subHeaderTemplate.length);
        if(this.shortLength>0){
            subHeader[5] = (byte)(shortLength & 0xff);
        }
        subHeader[7] = (byte)(cmd & 0xff);
    }

    @Override
    public byte[] build(DataBuffer buffer) {
        // A null body returns null before any length field or the shared sequence changes.
        body = buildBody(buffer);
        if(body == null) return null;
        int bodyLength = body.length;
        // For a 6-byte body, the sub-header length is 6 plus the short template length. The total
        // is 6 plus the header and sub-header template lengths plus 1.
        this.shortLength = bodyLength + PacketTemplate.shortTemplate.length;
        this.totalLength = bodyLength +
                PacketTemplate.headerTemplate.length +
                PacketTemplate.subHeaderTemplate.length + 1; //Add 1 for suffix checksum.
        buildSubHeader(buffer.getStart());
        buildHeader();
        if(header == null || subHeader == null){
            return null;
        }
        byte[] packet = new byte[totalLength];
        int offset = 0;
        System.arraycopy(header,0,packet,offset,header.length);
        offset+=header.length;
        System.arraycopy(subHeader,0,packet,offset,subHeader.length);
        offset+=subHeader.length;
        System.arraycopy(body,0,packet,offset,body.length);
        // The checksum range starts right after the header and is bounded by the last index, where
        // the result is stored. The header carries its own checksum at byte 8.
        packet[packet.length-1] = ByteUtils.checksumRange(packet,PacketTemplate.headerTemplate.length,packet.length-1);
        return packet;
    }

    public abstract byte[] buildBody(DataBuffer buffer);
}
