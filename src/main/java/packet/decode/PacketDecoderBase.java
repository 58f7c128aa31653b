/*
 * Contract for turning a raw packet into a byte result through a CommandDispatcher.
 */
package packet.decode;

import packet.CommandDispatcher;

public interface PacketDecoderBase {

    byte[] decode(byte[] packet, CommandDispatcher dispatcher);
}
