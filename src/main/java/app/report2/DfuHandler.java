/*
 * Reports firmware-update progress by reading the sequence number from bytes 17–20 and passing it
 * to the DfuListener, if one was given. No payload is returned.
 */
package app.report2;

import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;
import packet.decode.DfuListener;

public class DfuHandler implements PacketHandler {

    private DfuListener listener;

    public DfuHandler(DfuListener listener) {
        this.listener = listener;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {

        int dfuSeq = ByteUtils.readInt(data, 17, 20);

        if (null != listener) {
            listener.onProgress(dfuSeq);
        }

        return null;
    }

}
