/*
 * Turns speaker EQ reports into handler messages. When the first message id maps to the system
 * preset EQ setting and the sub-id is 3, the preset read from the packet is posted as message
 * 30019 with the device index in arg1. No reply is ever produced.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.utils.SWUtils;

import app.enums.EqSetting;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

/**
 * eq包数据处理
 */
public class PresetEqHandler implements PacketHandler {
    private Handler handler;
    private int deviceIndex;

    public PresetEqHandler(Handler handler, int deviceIndex) {
        this.handler = handler;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket pm) {
        int messageId = ByteUtils.readInt(data, 19, 20);
        SpkPresetEQ mode;
        EqSetting eqSetting = EqSetting.fromValue(pm.firstMsgId);
        SWUtils.showHexString("SpkEq", data);
        // Any other setting or sub-id is only logged by the hex dump above.
        if (eqSetting == EqSetting.SYS_PRESET_EQ && messageId == 3) {

            mode = SpkPresetEQ.valueOf(ByteUtils.readInt(data, 21, 22));

            Message msg1 = Message.obtain();
            msg1.what = 30019;
            msg1.obj = mode;
            msg1.arg1 = deviceIndex;
            handler.sendMessage(msg1);
        }

        return null;
    }

}
