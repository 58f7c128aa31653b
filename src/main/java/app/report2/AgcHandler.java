/*
 * Turns an AGC parameter packet into a UI message. When the packet's first message id maps to the
 * AGC on/off parameter, it reads the state from bytes 21–22 and posts what 30033. The message
 * carries the channel in arg1 and, in obj, a Boolean telling whether the state equals the open
 * value. No payload is returned.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.State;

import app.enums.CompressorParam;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

public class AgcHandler implements PacketHandler {

    private final Handler handler;
    private final int channel;

    public AgcHandler(Handler handler, int channel) {
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        int code = parser.firstMsgId;
        if (CompressorParam.fromCode(code) == CompressorParam.AGC_ON_OFF) {
            int isOpen = ByteUtils.readInt(data, 21, 22);
            Message message = Message.obtain();
            message.what = 30033;
            message.arg1 = channel;
            message.obj = isOpen == State.OPEN.getValue();
            handler.sendMessage(message);
        }

        return null;
    }
}
