/*
 * Extracts the audio payload from stream packets. For the versioned stream type it also reads a
 * 32-bit big-endian counter at byte 17 and stores boot time plus that counter in the shared stream
 * counter. A negative counter is corrected in place in data, either by rewriting its top byte
 * according to the time since boot or by repeatedly adding a fixed step. The unversioned stream
 * resets the counter to 0. Both stream types return payloadLen - 6 bytes copied from byte 17,
 * while any other message id yields an empty array.
 */
package app.report2;

import android.os.SystemClock;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.utils.SWUtils;

import counter.Counter;

import frame.PacketFactory;

import app.enums.CommandType;

import packet.PacketHandler;
import packet.ParsedPacket;

/**
 * 处理音频流
 */
public class AudioStreamHandler implements PacketHandler {

    private Counter streamCounter;
    private DeviceInfo deviceInfo;
    /**
     * Length in milliseconds of one period used by the top-byte correction; since elapsedRealtime
     * is in milliseconds, 4320000 is 72 minutes.
     */
    private int time = 4320000;

    public AudioStreamHandler(Counter streamCounter, DeviceInfo deviceInfo) {
        this.streamCounter = streamCounter;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public byte[] process(byte[] data, ParsedPacket parser) {
        int count = 0;
        int offset = 0;
        if (CommandType.AUDIO_STREAM_VER == parser.messageId) {
            byte[] t = new byte[4];
            System.arraycopy(data, 17, t, 0, t.length);
            // Big-endian assembly, so the bytes 00 00 01 2C give 300.
            count = t[3] & 0xFF | (t[2] & 0xFF) << 8 | (t[1] & 0xFF) << 16 | (t[0] & 0xFF) << 24;
            // The top-byte correction applies only when SWUtils.checkVersion gives a positive
            // result for the firmware version against 0.4.25; a null DeviceInfo falls to the
            // additive branch below.
            if (deviceInfo != null && SWUtils.checkVersion(deviceInfo.getFirmwareVersion(),"0.4.25") > 0) {
                if (count < 0) {
                    t[0] = (byte) (count >> 24 & 0xFF);
                    t[1] = (byte) (count >> 16 & 0xFF);
                    t[2] = (byte) (count >> 8 & 0xFF);
                    t[3] = (byte) (count & 0xFF);
                    // n counts whole 72-minute periods since PacketFactory.bootTime; for example,
                    // 400 minutes elapsed gives n = 5.
                    int n = (int) ((SystemClock.elapsedRealtime() - PacketFactory.bootTime) / time);
                    // 按启动后经过的时间段修正计数的最高字节
                    switch (n) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Only a top byte of 0xFF is rewritten: periods 1–4 map it to 0x00,
                            // 5–8 to 0x01 and 9–12 to 0x02, while period 0, periods past 12 and
                            // any other top byte leave the value unchanged.
                            if ((t[0] & 0xFF) == 0xFF) {
                                t[0] = 0x00;
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            if ((t[0] & 0xFF) == 0xFF) {
                                t[0] = 0x01;
                            }
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if ((t[0] & 0xFF) == 0xFF) {
                                t[0] = 0x02;
                            }
                            break;
                        default:
                            break;
                    }
                    count = t[3] & 0xFF | (t[2] & 0xFF) << 8 | (t[1] & 0xFF) << 16 | (t[0] & 0xFF) << 24;
                    // The adjusted bytes are written back into data at offset 17, so the caller's
                    // array and the returned payload hold the corrected count.
                    System.arraycopy(t, 0, data, 17, t.length);
                }
            } else {
                // Adds 4294967 until the count is non-negative and rewrites bytes 17–20 on every
                // pass; for example, -100 becomes 4294867 after one step.
                while (count < 0) {
                    count += 4294967;
                    t[0] = (byte) (count >> 24 & 0xFF);
                    t[1] = (byte) (count >> 16 & 0xFF);
                    t[2] = (byte) (count >> 8 & 0xFF);
                    t[3] = (byte) (count & 0xFF);
                    System.arraycopy(t, 0, data, 17, t.length);
                }
            }
            offset = 17;

            if (streamCounter != null) {
                streamCounter.setValue(PacketFactory.bootTime + count);
            }
            // count is reused as the payload length, payloadLen minus 6, copied from byte 17, so
            // the four counter bytes open the returned payload.
            count = parser.payloadLen - 6;
        } else if (CommandType.AUDIO_STREAM == parser.messageId) {
            offset = 17;
            count = parser.payloadLen - 6;

            if (streamCounter != null) {
                // This type reads no counter and resets the shared counter to 0.
                streamCounter.setValue(0L);
            }
        }

        byte[] payload = new byte[count];
        System.arraycopy(data, offset, payload, 0, payload.length);
        return payload;
    }

}
