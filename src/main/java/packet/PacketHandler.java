package packet;

/**
 * 处理数据包
 */
public interface PacketHandler {

    /**
     * 处理数据包
     *
     * @param data   数据包
     * @param parser 解析结果
     * @return 处理后的数据包，null表示不需要返回处理后的结果
     */
    byte[] process(byte[] data, ParsedPacket parser);
}
