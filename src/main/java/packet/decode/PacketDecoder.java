/*
 * Stores the byte at index 5 of an incoming packet in PacketFactory.flags, then parses the packet
 * with PacketParser. It returns whatever the handler for its command produces, or null.
 */
package packet.decode;

import frame.PacketFactory;

import packet.CommandDispatcher;

public class PacketDecoder implements PacketDecoderBase {

    private PacketParser decoder = new PacketParser();

    @Override
    public byte[] decode(byte[] data, CommandDispatcher dispatcher) {
        // Packets of five bytes or fewer are refused because index 5 is read next.
        if (data == null || data.length <= 5)
            return null;

        PacketFactory.flags = data[5] & 0xFF;
        if (decoder != null) {
            packet.ParsedPacket dataPacket = decoder.parsePacket(data);
            if (dataPacket != null) {
                return decoder.handlePacket(data, dataPacket, dispatcher);
            }
        }

        return null;
    }
}
