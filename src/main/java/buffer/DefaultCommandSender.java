/*
 * Builds a complete byte command: MessageEncoder fills a DataBuffer, PacketFactory picks a
 * template from its start code, and the template serialises the buffer; a missing encoder or
 * template yields null.
 */
package buffer;

import frame.PacketFactory;
import frame.PacketTemplate;

public class DefaultCommandSender implements CommandSender {

    private MessageEncoder encoder = new MessageEncoder();

    @Override
    public <T> byte[] send(int cmd, T value) { // 生成完整的命令
        if (encoder == null) {
            return null;
        }

        DataBuffer buffer = encoder.encode(cmd, value);

        PacketTemplate template = PacketFactory.getInstance().createCommand(buffer.getStart());
        if (template == null) {
            return null;
        }

        return template.build(buffer);
    }
}
