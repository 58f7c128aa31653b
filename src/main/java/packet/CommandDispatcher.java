/*
 * Builds the PacketHandler for each command type from shared state held in one eagerly created
 * instance. init stores the DeviceInfo, stream counter, main and time handlers and channel, and
 * setDfuListener supplies the firmware-update listener. Each call to createHandler constructs a
 * new handler with the current field values, so init and setDfuListener must run first or the
 * handlers receive nulls. Most handlers post to the main handler, and only the time-sync handler
 * uses the time handler. Unmapped command types return null.
 */
package packet;

import android.os.Handler;

import com.solvifen.swiss.provide.domain.DeviceInfo;

import app.enums.CommandType;

import counter.Counter;

import packet.decode.DfuListener;

import app.report2.AgcHandler;
import app.report2.AnsHandler;
import app.report2.AudioStreamHandler;
import app.report2.ButtonHandler;
import app.report2.DeviceInfoHandler;
import app.report2.DfuHandler;
import app.report2.EarSetModeHandler;
import app.report2.EffectHandler;
import app.report2.LedPatternHandler;
import app.report2.MicEqHandler;
import app.report2.MonitorHandler;
import app.report2.NtpDelayHandler;
import app.report2.PresetEqHandler;
import app.report2.SerialNumberHandler;
import app.report2.StatusReportHandler;

public class CommandDispatcher {
    private static final CommandDispatcher instance = new CommandDispatcher();
    private Counter streamCounter;
    private DfuListener dfuListener;
    private DeviceInfo deviceInfo;
    private Handler mainHandler;
    private Handler timeHandler;
    private int channel;

    public static int[] batteryLevels = new int[2];

    /**
     * 根据Command创建对应的处理器
     * @param commandType command类型
     * @return 数据处理器
     */
    public PacketHandler createHandler(CommandType commandType) {
        PacketHandler packetHandler = null;
        // Switching on a null enum value throws NullPointerException, so commandType must be
        // non-null.
        switch (commandType) {
            case CUR_VERSION:
                // This writes into the same DeviceInfo that AudioStreamHandler reads for its
                // firmware check, so a version report changes how later stream counters are
                // corrected.
                packetHandler = new DeviceInfoHandler(deviceInfo, mainHandler,channel);
                break;
            case DFU_DATA:
                packetHandler = new DfuHandler(dfuListener);
                break;
            // Both stream variants share one handler class, which branches on parser.messageId
            // itself.
            case AUDIO_STREAM:
            case AUDIO_STREAM_VER:
                packetHandler = new AudioStreamHandler(streamCounter, deviceInfo);
                break;
            case STATUS_INFO:
                packetHandler = new StatusReportHandler(mainHandler,channel);
                break;
            case BUTTON_PRESSED:
                packetHandler = new ButtonHandler(mainHandler,channel);
                break;
            case EFFECT_PARAM:
                packetHandler = new EffectHandler(mainHandler,channel);
                break;
            // All three serial-number authentication stages go to the same handler type.
            case SN_AUTH_CHALLENGE:
            case SN_AUTH_RESPONSE:
            case SN_AUTH_REPORT:
                packetHandler = new SerialNumberHandler(mainHandler,channel);
                break;
            case EXTEND_PARAMTERS:
                packetHandler = new LedPatternHandler(mainHandler,channel);
                break;
            // Only this handler receives timeHandler; if it is null, the handler silently drops
            // sync requests.
            case NTP_DELAY_REQ:
                packetHandler = new NtpDelayHandler(timeHandler,channel);
                break;
            case MIC_PARAM:
                packetHandler = new MicEqHandler(mainHandler,channel);
                break;
            case SPK_PARAM:
                packetHandler = new PresetEqHandler(mainHandler,channel);
                break;
            case MONITOR:
                packetHandler = new MonitorHandler(mainHandler,channel);
                break;
            case EARSET_MODE:
                packetHandler = new EarSetModeHandler(mainHandler, channel);
                break;
            case ANS_PARAM:
                packetHandler = new AnsHandler(mainHandler,channel);
                break;
            case AGC_PARAM:
                packetHandler = new AgcHandler(mainHandler,channel);
                break;
            // Any other type yields null, so the result must be checked before process is called.
            default:
                break;
        }
        return packetHandler;
    }

    /**
     * A new channel affects only handlers created afterwards, because each handler copies the
     * channel in its constructor.
     */
    public void setChannel(int channel){
        this.channel = channel;
    }

    /**
     * Replaces all shared state at once; handlers that already exist keep the references they were
     * given.
     */
    public void init(DeviceInfo deviceInfo, Counter streamCounter, Handler mainHandler, Handler timeHandler, int channel) {
        this.deviceInfo = deviceInfo;
        this.streamCounter = streamCounter;
        this.mainHandler = mainHandler;
        this.timeHandler = timeHandler;
        this.channel = channel;
    }

    /**
     * Only DfuHandler instances created after this call see the new listener; a null listener
     * makes them skip progress reports.
     */
    public void setDfuListener(DfuListener listener) {
        dfuListener = listener;
    }
}
