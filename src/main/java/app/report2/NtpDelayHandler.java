/*
 * Answers a device time-sync request by posting the current SystemClock.elapsedRealtime() reading
 * as 30015, with the channel, to the time handler. The packet contents are not read and nothing is
 * returned, and with no time handler the request is dropped.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import packet.PacketHandler;
import packet.ParsedPacket;

/**
 * 收到设备发送了时间同步请求
 */
public class NtpDelayHandler implements PacketHandler {

    private Handler handler;
    private int channel;
    public NtpDelayHandler(Handler timeHandler, int channel) {
        this.handler = timeHandler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        if( handler != null ) {

            Message message = Message.obtain();
            message.obj = SystemClock.elapsedRealtime();
            message.what = 30015;
            message.arg1 = channel;
            handler.sendMessage(message);
        }
        return null;
    }

}
