/*
 * Reads header fields from a raw packet and verifies its checksum when a payload is present.
 * Packets that pass go to the handler a CommandDispatcher creates for their command type.
 */
package packet.decode;

import app.enums.CommandType;
import app.report.ByteUtils;

import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.provide.utils.SWUtils;

import frame.PacketFactory;

import packet.CommandDispatcher;
import packet.PacketHandler;

public class PacketParser {

    /**
     * Index 20 is the last header byte read, so 21 bytes is the least that can be parsed.
     */
    private static final int MIN_PACKET_LENGTH = 21;

    protected final packet.ParsedPacket parsePacket(byte[] data) {
        if (data == null || data.length < MIN_PACKET_LENGTH)
            return null;

        packet.ParsedPacket packet = new packet.ParsedPacket();
        packet.packetLen = ByteUtils.readInt(data, 2, 3);
        packet.payloadLen = ByteUtils.readInt(data, 13, 14);
        packet.checked = true;

        // With no payload the checksum is skipped; otherwise the checksum byte sits at packetLen -
        // 1, e.g. packetLen 30 reads index 29, and ByteUtils.verifyChecksum checks it against the
        // bytes from index 9 up to there.
        if (packet.payloadLen > 0) {
            int len = packet.packetLen - 1;
            // A length that points outside the array marks the packet unchecked.
            if (len < 0 || len >= data.length) {
                packet.checked = false;
                SWUtils.showHexString("parsePacket", data);
                SWLog.e("frameData check fail");
                // Failed packets are returned with checked false rather than as null, so
                // handlePacket drops them.
                return packet;
            }
            byte checksum = data[len];
            packet.checked = ByteUtils.verifyChecksum(data, 9, len, checksum);
            if (!packet.checked) {
                SWUtils.showHexString("parsePacket", data);
                SWLog.e("frameData check fail");
                return packet;
            }
        }

        packet.messageId = CommandType.fromCode(ByteUtils.readInt(data, 15, 16));
        packet.firstMsgId = ByteUtils.readInt(data, 19, 20);
        return packet;
    }

    protected byte[] handlePacket(byte[] data, packet.ParsedPacket dataPacket, CommandDispatcher dispatcher) {
        PacketFactory.flags = data[5] & 0xFF;
        // Only checksum-valid packets with a non-null command type reach a handler; a null handler
        // also yields null.
        if (dataPacket.checked && dataPacket.messageId != null) {
            PacketHandler handler = dispatcher.createHandler(dataPacket.messageId);
            if (handler != null) {
                return handler.process(data, dataPacket);
            }
        }

        return null;
    }
}
