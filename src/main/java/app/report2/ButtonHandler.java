/*
 * Maps a button packet to a UI message. The first message id is converted to a ButtonEvent, and
 * the event's ordinal picks the message code, with the channel in arg1 and, for paired on/off
 * events, a Boolean in obj. Ordinals 7 and 10 share 30010 as true and false, 11/12 share 30012,
 * 13/14 share 30017, and 8 and 9 both send 30011 with true. Other ordinals send nothing and leave
 * the obtained message unused, and the method always returns null.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import app.enums.ButtonEvent;
import packet.PacketHandler;
import packet.ParsedPacket;

public class ButtonHandler implements PacketHandler {

    private Handler handler;
    private int channel;

    public ButtonHandler (Handler handler, int channel){
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        ButtonEvent event = ButtonEvent.fromCode(parser.firstMsgId);
        Message message = Message.obtain();

        // 按事件的枚举序号分发
        switch (event.ordinal()) {
            // Ordinals 1, 15, 16, 20 and 21 carry no obj, only the channel in arg1.
            case 1:
                message.what = 30002;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;

            case 7:
                message.what = 30010;
                message.obj = true;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;
            case 8:
            case 9:
                message.what = 30011;
                message.obj = true;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;
            case 10:
                message.what = 30010;
                message.obj = false;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;

            case 11:
                message.what = 30012;
                message.obj = true;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;
            case 12:
                message.what = 30012;
                message.obj = false;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;

            case 13:
                message.what = 30017;
                message.arg1 = channel;
                message.obj = true;
                handler.sendMessage(message);
                break;

            case 14:
                message.what = 30017;
                message.arg1 = channel;
                message.obj = false;
                handler.sendMessage(message);
                break;

            case 15:
                message.what = 30020;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;

            case 16:
                message.what = 30021;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;

            case 20:
                message.what = 30025;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;

            case 21:
                message.what = 30026;
                message.arg1 = channel;
                handler.sendMessage(message);
                break;

            default:
                break;
        }

        return null;
    }

}
