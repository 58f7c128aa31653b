/*
 * Round-trips packets through the SDK: GuardedCommandSender or a PacketBuilder builds them, and
 * SafePacketDecoder decodes them into CommandDispatcher. The dispatcher's results are seen through
 * a Handler that records every message instead of delivering it. setUp binds the dispatcher to a
 * fresh DeviceInfo, a Counter and that handler, passed for both handler slots, before each test.
 */
package packet;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvifen.swiss.provide.domain.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.enums.CommandType;
import app.enums.MicModel;
import buffer.CommandSender;
import buffer.DataBuffer;
import buffer.GuardedCommandSender;
import counter.Counter;
import frame.PacketBuilder;
import packet.decode.PacketDecoderBase;
import packet.decode.SafePacketDecoder;

/**
 * Packets built by the SDK's command sender and frame builder, read back by its decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SwissPacketTest {

    private final List<Message> posted = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // sendMessage and its delayed variants end in sendMessageAtTime; the message is copied
            // because the original may be recycled after sending, and returning true without
            // enqueueing keeps it off the looper.
            posted.add(Message.obtain(msg));
            return true;
        }
    };
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final CommandDispatcher dispatcher = new CommandDispatcher();
    private final CommandSender sender = new GuardedCommandSender();
    private final PacketDecoderBase decoder = new SafePacketDecoder();

    @Before
    public void setUp() {
        // Runs before each test so every test starts with an empty DeviceInfo and no recorded
        // messages.
        dispatcher.init(deviceInfo, new Counter(), handler, handler, 1);
    }

    @Test
    public void settingKeepsItsValue() {
        // 511 is 0x01FF: its high byte 1 differs from 511 / 255 = 2
        decoder.decode(sender.send(5, 511), dispatcher);
        assertEquals(1, posted.size());
        assertEquals(30030, posted.get(0).what);
        assertEquals(511, posted.get(0).obj);
        assertEquals(1, posted.get(0).arg1);
    }

    @Test
    public void dfuChunkCountsOnlyWithItsChecksum() {
        List<Long> progress = new ArrayList<>();
        dispatcher.setDfuListener(progress::add);
        // Bytes 0x01 and 0x2C form 0x012C, which is 300, the one progress value expected.
        byte[] packet = sender.send(1, new byte[]{0, 0, 0x01, 0x2C, 7, 9});
        decoder.decode(packet, dispatcher);
        // Changing one byte of the built packet spoils its checksum, so the second decode must add
        // no progress.
        packet[20]++;
        decoder.decode(packet, dispatcher);
        assertEquals(List.of(300L), progress);
    }

    @Test
    public void deviceInfoNamesTheModel() {
        decoder.decode(deviceInfoReport(MicModel.M_MIKE.getCode()), dispatcher);
        assertEquals("SmartMike+", deviceInfo.getDeviceName());
        assertEquals(MicModel.M_MIKE.getCode(), deviceInfo.getDeviceType());
        // 0x041A splits into 0x04 and 0x1A, which read as 4 and 26 for "0.4.26".
        assertEquals("0.4.26", deviceInfo.getFirmwareVersion());
        assertEquals(30000, posted.get(0).what);

        // A model code the decoder does not name gives an empty device name, but the report still
        // posts a second message.
        decoder.decode(deviceInfoReport(0x7F), dispatcher);
        assertEquals("", deviceInfo.getDeviceName());
        assertEquals(2, posted.size());
    }

    /**
     * The 60-byte report: seven records of length, id and value, the model first and the firmware
     * version third.
     */
    private static byte[] deviceInfoReport(int model) {
        DataBuffer buffer = new DataBuffer();
        // The start byte is the current-version command code, which makes the built frame a device
        // info report.
        buffer.setStart(CommandType.CUR_VERSION.getCode());
        return new PacketBuilder() {
            @Override
            public byte[] buildBody(DataBuffer buffer) {
                int[] values = {model, 0x1000, 0x041A, 0x1000, 0x1000, 0x1000, 0x1000};
                byte[] body = new byte[values.length * 6];
                for (int i = 0; i < values.length; i++) {
                    // Each 6-byte record has its length 6 at byte 1, its index as the id at byte
                    // 3, and its value big-endian in bytes 4 and 5; bytes 0 and 2 stay zero.
                    body[i * 6 + 1] = 6;
                    body[i * 6 + 3] = (byte) i;
                    body[i * 6 + 4] = (byte) (values[i] >> 8);
                    body[i * 6 + 5] = (byte) values[i];
                }
                return body;
            }
        }.build(buffer);
    }
}
