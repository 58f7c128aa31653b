/*
 * Unpacks an effect-parameter report into up to four UI messages on the same channel. A
 * sound-effect code at bytes 37–38 posts its value from bytes 39–40 as 30005. A reverb-ratio code
 * at bytes 19–20 posts bytes 21–22 as 30006. Whatever those checks find, the single byte at 34 is
 * always posted as 30009, and its shifted bits are posted as a recording flag under 30008.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.State;

import java.util.Arrays;

import app.enums.EffectType;
import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

public class EffectHandler implements PacketHandler {

    private Handler handler;
    private int channel;
    public EffectHandler(Handler handler, int channel){
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {

        // check sound effect
        if (ByteUtils.readInt(data, 37, 38) == EffectType.SOUND_EFFECT.getCode()) {
            Message message = Message.obtain();

            int seq = ByteUtils.readInt(  data, 39, 40);
            message.what = 30005;
            message.obj = seq;
            message.arg1 = channel;
            handler.sendMessage(message);

        }
        // check Reverb
        if (ByteUtils.readInt(data, 19, 20) == EffectType.REVB_RATIO.getCode()) {
            Message message = Message.obtain();
            int sensitivity = ByteUtils.readInt(data, 21, 22);
            message.what = 30006;
            message.obj = sensitivity;
            message.arg1 = channel;
            handler.sendMessage(message);

        }

        // copyOfRange(34, 35) takes exactly one byte, which is read back as seq.
        byte[] bb = Arrays.copyOfRange(data, 34, 35);
        int seq = ByteUtils.readInt(bb, 0, 0);
        Message message = Message.obtain();
        message.what = 30009;
        message.obj = seq;
        message.arg1 = channel;
        handler.sendMessage(message);

        Message message0 = Message.obtain();
        // Shifting right by 6 keeps the bits above bit 5; for example, a value of 0x40 gives 1,
        // which is then compared with State.OPEN's value.
        byte recording =(byte) ((seq >> 6) & 0xFF);
        message0.what = 30008;
        message0.obj = recording == State.OPEN.getValue();
        message0.arg1 = channel;
        handler.sendMessage(message0);

        return null;
    }

}
