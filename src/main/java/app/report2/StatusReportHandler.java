/*
 * Parses a device status report as a run of length-prefixed records starting at offset 17, and
 * acts on three record types. Battery voltage becomes a percentage, posted when it changes. A2DP
 * state becomes a streaming flag. The first usable NTP local time is stored as a base alongside
 * the local elapsed clock. Each record's own length advances the cursor, so unknown types are
 * skipped.
 */
package app.report2;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.enums.DeviceStatusType;
import app.enums.StreamState;
import app.report.ByteUtils;
import packet.CommandDispatcher;
import packet.PacketHandler;
import packet.ParsedPacket;

/**
 * 设备当前状态处理
 */
public class StatusReportHandler implements PacketHandler {
    private Handler handler;
    private int deviceIndex;
    /**
     * Set together by the first NTP record and not changed afterwards.
     */
    private long baseElapsedRealtime = 0;
    private long baseNtpTime = 0;

    public StatusReportHandler(Handler handler, int deviceIndex) {
        this.handler = handler;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket pm) {
        int dataLen = data.length;
        int start = 17;
        int end = dataLen;
        // Data shorter than 17 bytes gives a negative array size here and throws.
        byte[] eqData = new byte[end - start];
        System.arraycopy(data, start, eqData, 0, eqData.length);
        int lenCount = 0;
        int type;
        int len;
        byte[] tmpData;

        // The bound equals eqData.length - 1, so parsing stops once fewer than two bytes remain
        // for a length field.
        while (lenCount < dataLen - 18) {
            len = ByteUtils.readInt(eqData, lenCount, lenCount + 1);
            // A record holds its length and type in its first four bytes. Stopping on a shorter
            // length also keeps a zero length from looping forever at one offset.
            if (len < 4 || len > eqData.length - lenCount) {
                break;
            }

            tmpData = new byte[len];

            System.arraycopy(eqData, lenCount, tmpData, 0, tmpData.length);
            type = ByteUtils.readInt(tmpData, 2, 3);
            if (type == DeviceStatusType.BAT_LEVEL.getValue()) {
                int percent = 0;

                // For example, 3460 gives (460 * 100) / 920 = 50. Integer division truncates, so
                // 3009 gives 0.
                int voltValue = ByteUtils.readInt(tmpData, 4, tmpData.length - 1);
                // 在此处将电压值转换成电量百分比
                if (voltValue <= 3000) {
                    percent = 0;
                } else if (voltValue < 3920) {
                    percent = ((voltValue - 3000) * 100) / (3920 - 3000);
                } else {
                    percent = 100;
                }

                // Zero is never posted, and neither is a value equal to
                // CommandDispatcher.batteryLevels[deviceIndex], the level posted last for this device.
                if (percent > 0) {
                    if (CommandDispatcher.batteryLevels[deviceIndex] != percent) {
                        Message msg1 = Message.obtain();
                        msg1.obj = percent;
                        msg1.arg1 = deviceIndex;
                        msg1.what = 30001;
                        handler.sendMessage(msg1);
                        CommandDispatcher.batteryLevels[deviceIndex] = percent;
                    }
                }

            } else if (type == DeviceStatusType.A2DP_STATUS.getValue()) {
                int musicStatus = ByteUtils.readInt(tmpData, 4, tmpData.length - 1);

                Message msg1 = Message.obtain();
                msg1.what = 30023;
                msg1.arg1 = deviceIndex;
                // obj is a Boolean, true only when the reported state equals the STREAMING code.
                msg1.obj = (musicStatus == StreamState.STREAMING.getCode());
                handler.sendMessage(msg1);

            } else if (type == DeviceStatusType.NTP_LOCAL_TIME.getValue() && tmpData.length >= 8) {
                // Reads four bytes big-endian. The first term is widened to long before the OR, so
                // the value stays unsigned: bytes FF 00 00 01 give 4278190081, not a negative
                // number.
                long ntpTime = (((long) (tmpData[4] & 0xFF) << 24) | ((tmpData[5] & 0xFF) << 16) | ((tmpData[6] & 0xFF) << 8) | (tmpData[7] & 0xFF));

                // A time of zero leaves baseNtpTime at zero, so the next NTP record sets both
                // bases again.
                if (baseElapsedRealtime == 0L || baseNtpTime == 0L) {
                    baseElapsedRealtime = SystemClock.elapsedRealtime();
                    baseNtpTime = ntpTime;

                }
            }
            lenCount += len;
        }
        return null;
    }
}
