/*
 * Fills the shared DeviceInfo from a version report and then notifies the UI with what 30000. Only
 * packets whose parsed length is exactly 60 are used. The type at bytes 21–22 sets the product
 * name and, if it maps to a MicModel, the device type code. Six 16-bit fields spaced 6 bytes
 * apart, from byte 27 to byte 57, are then formatted as version strings.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.domain.DeviceInfo;

import app.enums.MicModel;

import sdk.config.ProductNames;

import app.report.ByteUtils;
import packet.PacketHandler;
import packet.ParsedPacket;

/**
 * 更新设备信息
 */
public class DeviceInfoHandler implements PacketHandler {



    private DeviceInfo deviceInfo;

    private Handler handler;
    private int channel;

    public DeviceInfoHandler(DeviceInfo deviceInfo, Handler handler, int channel) {
        this.deviceInfo = deviceInfo;
        this.handler = handler;
        this.channel = channel;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {

        // A null DeviceInfo or any other packet length skips the update and sends no message; the
        // fixed offsets read up to byte 58.
        if ((deviceInfo != null) && (60 == parser.packetLen)) {
            // 读取型号
            int type = ByteUtils.readInt(data, 21, 22);
            // lookup from ProductNames
            deviceInfo.setDeviceName(ProductNames.lookupProductName(type, deviceInfo.getBluetoothName()) );
            // 读取mic类型
            MicModel model = MicModel.fromCode(type);
            // An unknown type leaves the previous device type in place, although the device name
            // has already been updated.
            if (model != null) {
                deviceInfo.setDeviceType(model.getCode());
            }

            // 读取协议版本
            int protocol = ByteUtils.readInt(data, 27, 28);

            // Only the low 16 bits are kept and passed to formatVersion as a short.
            deviceInfo.setProtocolVersion(ByteUtils.formatVersion((short) (protocol & 0xffff)));

            // 读取固件版本
            int firmwareVersion = ByteUtils.readInt(data, 33, 34);
            deviceInfo.setFirmwareVersion(ByteUtils.formatVersion((short) (firmwareVersion & 0xffff)));

            // 读取硬件版本
            int hardwareVersion = ByteUtils.readInt(data, 39, 40);
            deviceInfo.setHardwareVersion(ByteUtils.formatVersion((short) (hardwareVersion & 0xffff)));

            // 读取CODEC版本
            int codecVersion = ByteUtils.readInt(data, 45,46);
            deviceInfo.setCodecVersion(ByteUtils.formatVersion((short) (codecVersion & 0xffff)));

            // 读取MANUFACTURE版本
            int manufacture = ByteUtils.readInt(data, 51,52);
            deviceInfo.setManufacture(ByteUtils.formatVersion((short) (manufacture & 0xffff)));

            // 读取licensedFor版本
            int licensedFor = ByteUtils.readInt(data, 57,58);
            deviceInfo.setLicensedFor(ByteUtils.formatVersion((short) (licensedFor & 0xffff)));


            // The message carries only the channel; the values themselves are in the DeviceInfo
            // instance given to the constructor.
            Message message = Message.obtain();
            message.what = 30000;
            message.arg1 = channel;
            handler.sendMessage(message);
        }


        return null;
    }

}
