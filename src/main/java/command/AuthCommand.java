/*
 * Builds the body of an authentication-response packet: build keeps the buffer's data so that
 * buildBody, called from the base build, can copy it into a copy of the extended template.
 */
package command;

import app.enums.CommandType;
import buffer.DataBuffer;
import frame.PacketBuilder;
import frame.PacketTemplate;

public class AuthCommand extends PacketBuilder {
    private byte[] payload = null;

    @Override
    public byte[] build(DataBuffer buffer) {
        payload = buffer.getData();
        return super.build(buffer);
    }

    @Override
    public byte[] buildBody(DataBuffer buffer) {
        byte[] body = new byte[PacketTemplate.extTemplate.length];
        // Only a start equal to the SN_AUTH_RESPONSE code fills the body. Any other start leaves
        // all zero bytes of template length. The payload must fit from offset 4, or arraycopy
        // throws.
        if(CommandType.SN_AUTH_RESPONSE.getCode() == buffer.getStart()){
            System.arraycopy(PacketTemplate.extTemplate, 0, body, 0, PacketTemplate.extTemplate.length);
            System.arraycopy(payload,0,body,4,payload.length);
        }
        return body;
    }
}
