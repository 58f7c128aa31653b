/*
 * Handles an ear-set mode report when the first message id is the mode-page report. It posts the
 * current mode from bytes 21–22 as 30029, then decodes the following list of 2-byte mode ids into
 * an EarSetMode array posted as 30036.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.EarSetMode;

import app.enums.ModePage;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

public class EarSetModeHandler implements PacketHandler {
    private final Handler handler;
    private final int channel;

    public EarSetModeHandler(Handler handler, int channel) {
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        int len;
        int parmId;
        ModePage tsp;

        int modePage = parser.firstMsgId;
        tsp = ModePage.fromCode(modePage);

        if (tsp == ModePage.MODE_PAGE_REPORT){
            parmId = ByteUtils.readInt(data, 21, 22);

            Message message = Message.obtain();
            message.what = 30029;
            message.obj = EarSetMode.valueOf(parmId);
            message.arg1 = channel;
            handler.sendMessage(message);

            len = ByteUtils.readInt(data, 17, 18);
            len = (len - 6) / 2;
            // The count is (record length - 6) / 2, clamped between 0 and the number of pairs that
            // fit after byte 23. For example, a length of 12 gives 3 modes read from bytes 23–28
            // when data holds at least 29 bytes.
            len = Math.max(0, Math.min(len, (data.length - 23) / 2));
            EarSetMode earSetMode[] = new EarSetMode[len];

            int j;
            for(int i = 0; i < len; i++){
                j = i * 2;
                parmId = ByteUtils.readInt(data, j + 23, j + 24);
                earSetMode[i] = EarSetMode.valueOf(parmId);
            }

            Message message1 = Message.obtain();
            message1.what = 30036;
            message1.obj = earSetMode;
            message1.arg1 = channel;
            handler.sendMessage(message1);
        }
        return null;
    }

}
