/*
 * Holds what a packet parser fills in: the checksum result, the total length, and the first
 * message's command, payload length and id.
 */
package packet;

import app.enums.CommandType;

/**
 * 数据包解析的中间结果
 */
public class ParsedPacket {

    //校验码是否通过
    public boolean checked = false;

    //数据包总长度
    public int packetLen = -1;

    //第一个消息command ID
    public CommandType messageId = null;

    //第一个消息报文长度
    public int payloadLen = -1;

    //第一个消息id
    public int firstMsgId = -1;


    @Override
    public String toString() {
        // Fields never set show their defaults here, -1 or null, or false for checked.
        return "ParsedPacket{" +
                "checked=" + checked +
                ", packetLen=" + packetLen +
                ", messageId=" + messageId +
                ", payloadLen=" + payloadLen +
                ", firstMsgId=" + firstMsgId +
                '}';
    }
}
