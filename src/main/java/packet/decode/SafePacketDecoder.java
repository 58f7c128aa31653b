/*
 * Forwards decode to a PacketDecoder after a MathUtils.isNotNull check on it, returning null if
 * the check fails.
 */
package packet.decode;

import app.report.MathUtils;

import packet.CommandDispatcher;

public class SafePacketDecoder implements PacketDecoderBase {

    private PacketDecoderBase decoder = new PacketDecoder();

    @Override
    public byte[] decode(byte[] data, CommandDispatcher dispatcher) {

        return MathUtils.isNotNull(decoder) ? decoder.decode(data, dispatcher) : null;
    }
}
