/*
 * Turns a numeric command and its argument into a DataBuffer whose start, end and count fields
 * describe one parameter write. encode unpacks the argument, so that an Integer becomes the count
 * and a byte array is passed to setData, and then hands it to dispatch. dispatch picks a
 * CommandType code for start and a sub-parameter code for end, and in some cases overrides the
 * count. writeParams is the single place that stores those three values. Unrecognised commands and
 * command 23 return before it runs, so for them the buffer keeps only what encode set.
 */
package buffer;

import com.solvifen.swiss.provide.utils.SWLog;

import app.enums.CodecPlugin;
import app.enums.CommandType;
import app.enums.CompressorParam;
import app.enums.EffectType;
import app.enums.EqParam;
import app.enums.EqSetting;
import app.enums.HearingAidSwitch;
import app.enums.LedFeature;
import app.enums.LightColorMode;
import app.enums.LightEffect;
import app.enums.ModePage;
import app.enums.MonitorChannel;
import app.enums.NoiseSuppressionParam;

/**
 * 将命令号和参数转换为数据缓存
 */

public class MessageEncoder {
    /**
     * Log tag used only by the NTP cases.
     */
    public static final String TAG = "MessageEncoder";


    /**
     * Maps cmd to a CommandType code in start and a sub-parameter code in end, then stores both
     * with param through writeParams. param is a local copy, so the cases that overwrite it change
     * only what goes into the buffer, never the caller's argument. The case labels are in no
     * numeric order, which a switch does not need. start has no initial value, so Java rejects any
     * case that breaks without setting it; a new command needs an unused label, a start, and a
     * break so it reaches writeParams.
     */
    private void dispatch(final int cmd, int param, DataBuffer buffer) {
        int start;
        // end keeps this -1 for the DFU cases 0, 1 and 2, which never assign it.
        int end = -1;
        switch (cmd) {
            // MIC_PARAM commands 50, 5, 6, 7, 98, 99 and 1000 to 1005 all use the same start and
            // differ only in the EqParam code put in end; param goes through unchanged as the
            // count.
            case 50:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.SYS_PRESET_EQ.getCode();
                SWLog.i("MIC_PRESET_EQ：" + param);
                break;
            case 5:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.MIC_BOTH_CHANNEL_G.getCode();
                SWLog.i("MIC_PARAM：" + param);
                break;
            case 6:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.MIC_LEFT_CHANNEL_G.getCode();
                SWLog.i("MIC_PARAM_LEFT：" + param);
                break;
            case 7:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.MIC_RIGHT_CHANNEL_G.getCode();
                SWLog.i("MIC_PARAM_RIGHT：" + param);
                break;
            // SPK_PARAM commands 51, 8, 9, 10 and 2000 to 2005 take end from EqSetting.getValue(),
            // where every other group uses a getCode() method; the caller's param is again the
            // count.
            case 51:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.SYS_PRESET_EQ.getValue();
                SWLog.i("SPK_PRESET_EQ：" + param);
                break;
            case 8:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.SPK_VOLUME_BOTH_CHANNEL.getValue();
                SWLog.i("SPK_PARAM：" + param);
                break;
            case 9:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.SPK_VOLUME_LEFT_CHANNEL.getValue();
                SWLog.i("SPK_PARAM_LEFT：" + param);
                break;
            case 10:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.SPK_VOLUME_RIGHT_CHANNEL.getValue();
                SWLog.i("SPK_PARAM_RIGHT：" + param);
                break;
            // MONITOR commands 11, 12, 13 and 131 keep the caller's param and vary only the
            // MonitorChannel code in end.
            case 11:
                start = CommandType.MONITOR.getCode();
                end = MonitorChannel.MONITOR_BOTH_CHANNEL.getCode();
                SWLog.i("MONITOR：" + param);
                break;
            case 12:
                start = CommandType.MONITOR.getCode();
                end = MonitorChannel.MONITOR_LEFT_CHANNEL.getCode();
                SWLog.i("MONITOR_LEFT：" + param);
                break;
            case 13:
                start = CommandType.MONITOR.getCode();
                end = MonitorChannel.MONITOR_RIGHT_CHANNEL.getCode();
                SWLog.i("MONITOR：" + param);
                break;
            // Cases 14, 15 and 34 pass param through: 14 and 15 target the on-off entries of the
            // AGC and ANS groups, and 34 targets the ANS level.
            case 14:
                start = CommandType.AGC_PARAM.getCode();
                end = CompressorParam.AGC_ON_OFF.getCode();
                SWLog.i("AGC_PARAM：" + param);
                break;
            case 15:
                start = CommandType.ANS_PARAM.getCode();
                end = NoiseSuppressionParam.ANS_ON_OFF.getCode();
                SWLog.i("ANS_PARAM：" + param);
                break;
            // EFFECT_PARAM commands 16, 17, 26, 100 and 101 differ only in the EffectType code in
            // end.
            case 16:
                start = CommandType.EFFECT_PARAM.getCode();
                end = EffectType.REVB_RATIO.getCode();
                SWLog.i("REVB_RATIO：" + param);
                break;
            case 17:
                start = CommandType.EFFECT_PARAM.getCode();
                end = EffectType.MUSIC_MIXER.getCode();
                SWLog.i("MUSIC_MIXER：" + param);
                break;
            // The argument both picks the codec and becomes the count. A value of 0 selects
            // CODEC_PLUGIN_CO_SBC and is replaced by 55, so send(3, 0) writes end = the SBC code
            // and count = 55. Any other value, such as 16, selects CODEC_PLUGIN_CO_QCELT and is
            // written unchanged. A byte[] or null argument arrives here as -1, so it takes the
            // QCELT branch with a count of -1.
            case 3:
                SWLog.i("AUDIO_BEGIN：" + param);
                start = CommandType.AUDIO_BEGIN.getCode();
                CodecPlugin coPlugin = param == 0 ? CodecPlugin.CODEC_PLUGIN_CO_SBC : CodecPlugin.CODEC_PLUGIN_CO_QCELT;

                end = coPlugin.getCode();
                // SBC 编码使用固定的内部参数
                if (param == 0) {
                    param = 55;
                }
                break;
            // Makes the same codec choice as case 3 and only changes start to AUDIO_END, so a
            // begin and end sent with the same argument name the same plugin.
            case 4:
                SWLog.i("AUDIO_END：" + param);
                start = CommandType.AUDIO_END.getCode();
                CodecPlugin codePlugin = param == 0 ? CodecPlugin.CODEC_PLUGIN_CO_SBC : CodecPlugin.CODEC_PLUGIN_CO_QCELT;

                end = codePlugin.getCode();
                if (param == 0) {
                    param = 55;
                }
                break;
            case 26:
                start = CommandType.EFFECT_PARAM.getCode();
                end = EffectType.SOUND_EFFECT.getCode();
                SWLog.i("SOUND_EFFECT：" + param);
                break;
            case 100:
                start = CommandType.EFFECT_PARAM.getCode();
                end = EffectType.MUSIC_DEVOCAL.getCode();
                SWLog.i("DEVOCAL_AUTO："+param);
                break;
            // end is set to -1 explicitly, the same value the DFU cases get by default; param
            // stays as the count.
            case 27:
                start=CommandType.SN_AUTH_RESPONSE.getCode();
                end=-1;
                SWLog.i("SN_CHECK: "+param);
                break;
            case 98:
                start=CommandType.MIC_PARAM.getCode();
                end = EqParam.MIC_INT_EXT_AUTOSEL.getCode();
                SWLog.i("EXT_MIC_AUTOSEL: "+param);
                break;
            case 99:
                start=CommandType.MIC_PARAM.getCode();
                end = EqParam.MIC_SPK_ACTIVEBITMAP.getCode();
                SWLog.i("MIC_ACTIVE: "+param);
                break;
            // LED_PATTERN cases 18 to 21 replace param with a LightEffect code, so the caller's
            // argument reaches only the log; send(20, 7) writes the TWINKLE code as the count, not
            // 7.
            case 19:
                SWLog.i("LED_PATTERN_CLOSE："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_PATTERN.getCode();
                param = LightEffect.CLOSE.getCode();
                break;
            case 20:
                SWLog.i("LED_PATTERN_TWINKLE："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_PATTERN.getCode();
                param = LightEffect.TWINKLE.getCode();
                break;
            case 21:
                SWLog.i("LED_PATTERN_BREATHING："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_PATTERN.getCode();
                param = LightEffect.BREATHING.getCode();
                break;
            // Cases 28 to 33 all use EXTEND_PARAMTERS as start, select a LedFeature entry in end,
            // and keep the caller's param.
            case 28:
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.EVENT_INDICATOR.getCode();
                SWLog.i("TWINKLE_MODE："+param);
                break;
            case 30:
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.SINGLE_PRESS_QUICKSET.getCode();
                SWLog.i("SINGLE_PRESS_QUICKSET："+param);
                break;
            case 31:
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.DOUBLE_PRESS_QUICKSET.getCode();
                SWLog.i("DOUBLE_PRESS_QUICKSET："+param);
                break;
            case 33:
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.VOICE_PROMPT.getCode();
                SWLog.i("VOICE_PROMPT："+param);
                break;
            case 29:
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.APP_WORKSTATE.getCode();
                SWLog.i("APP_WORKSTATE："+param);
                break;
            case 32:
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.UE_OP_RELAY.getCode();
                SWLog.i("OP_RELAY："+param);
                break;
            // Cases 35 to 39 mirror the LED_PATTERN group but put LED_ARRAY_PATTERN in end and a
            // LightColorMode code in the count, again discarding the caller's argument.
            case 35:
                SWLog.i("LED_ARRAY_PATTERN_CLOSE："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_ARRAY_PATTERN.getCode();
                param = LightColorMode.CLOSE.getCode();
                break;
            case 36:
                SWLog.i("LED_ARRAY_PATTERN_WHOLE_WHITE："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_ARRAY_PATTERN.getCode();
                param = LightColorMode.WHOLE_WHITE.getCode();
                break;
            case 37:
                SWLog.i("LED_ARRAY_PATTERN_DYNAMIC_WHITE："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_ARRAY_PATTERN.getCode();
                param = LightColorMode.DYNAMIC_WHITE.getCode();
                break;
            case 38:
                SWLog.i("LED_ARRAY_PATTERN_WHOLE_COLORED："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_ARRAY_PATTERN.getCode();
                param = LightColorMode.WHOLE_COLORED.getCode();
                break;
            case 39:
                SWLog.i("LED_ARRAY_PATTERN_DYNAMIC_COLORED："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_ARRAY_PATTERN.getCode();
                param = LightColorMode.DYNAMIC_COLORED.getCode();
                break;
            // Belongs with cases 19 to 21: the same start and end, with param replaced by the
            // INVALID effect code.
            case 18:
                SWLog.i("LED_PATTERN_INVALID："+param);
                start = CommandType.EXTEND_PARAMTERS.getCode();
                end = LedFeature.LED_PATTERN.getCode();
                param = LightEffect.INVALID.getCode();
                break;
            case 34:
                start = CommandType.ANS_PARAM.getCode();
                end = NoiseSuppressionParam.ANS_LEVEL.getCode();
                SWLog.i("ANS_LEVEL_PARAM："+param);
                break;
            case 131:
                start = CommandType.MONITOR.getCode();
                end = MonitorChannel.MONITOR_MUTE.getCode();
                SWLog.i("MONITOR_MUTE："+param);
                break;
            // HEARING_AID uses a single on-off entry here, and param is passed through.
            case 132:
                start = CommandType.HEARING_AID.getCode();
                end = HearingAidSwitch.HEAR_AID_ON_OFF.getCode();
                SWLog.i("HEARING_AID："+param);
                break;
            case 101:
                start = CommandType.EFFECT_PARAM.getCode();
                end = EffectType.DSP_SIGFLOW_BITMAP.getCode();
                SWLog.i("DSP_PARAM："+param);
                break;
            // NTP cases 22, 24 and 25 copy param into end as well as the count, so send(22, 5)
            // writes end 5 and count 5. The NTP cases are the only ones that log with TAG.
            case 22:
                start = CommandType.NTP_SYNC.getCode();
                end = param;
                SWLog.i(TAG,"NTP_SYNC："+param);
                break;
            // Case 23 only logs and returns before writeParams, so the buffer keeps just what
            // encode set. DefaultCommandSender still asks PacketFactory for a template, using
            // whatever start DataBuffer begins with.
            case 23:
                SWLog.i(TAG,"NTP_DELAY_REQ："+param);
                return;
            case 24:
                start = CommandType.NTP_DELAY_RESP.getCode();
                end = param;
                SWLog.i(TAG,"NTP_DELAY_RESP："+param);
                break;
            case 25:
                start = CommandType.NTP_DELAY_RESP_FINAL.getCode();
                end = param;
                SWLog.i(TAG,"NTP_DELAY_RESP_FINAL："+param);
                break;
            // EARSET_MODE cases 40 and 41 pick a ModePage entry in end and keep param.
            case 40:
                start = CommandType.EARSET_MODE.getCode();
                end = ModePage.MODE_PAGE_SETTING.getCode();
                SWLog.i("EARSET_MODE_SETTING："+param);
                break;
            case 41:
                start = CommandType.EARSET_MODE.getCode();
                end = ModePage.MODE_PAGE_SELECT.getCode();
                SWLog.i("EARSET_MODE_SELECT："+param);
                break;
            // DFU_BEGIN and DFU_END keep param as the count and leave end at -1.
            case 0:
                start = CommandType.DFU_BEGIN.getCode();
                SWLog.i("DFU_BEGIN："+param);
                break;
            // DFU_DATA forces the count to -1 whatever the argument. When the argument is a
            // byte[], encode has already passed it to setData, so the data field is what changes
            // from call to call.
            case 1:
                SWLog.i("DFU_DATA："+param);
                start = CommandType.DFU_DATA.getCode();
                param = -1;
                break;
            case 2:
                start = CommandType.DFU_END.getCode();
                SWLog.i("DFU_END："+param);
                break;
            // Cases 1000 to 1005 map to the USR_DEFINE_MASTER_G and USR_DEF_G_BAND1 to 5 entries
            // of EqParam, one per case, with param as the count.
            case 1000:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.USR_DEFINE_MASTER_G.getCode();
                SWLog.i("MIC_USR_DEFINE_MASTER_G："+param);
                break;
            case 1001:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.USR_DEF_G_BAND1.getCode();
                SWLog.i("MIC_USR_DEF_G_BAND1："+param);
                break;
            case 1002:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.USR_DEF_G_BAND2.getCode();
                SWLog.i("MIC_USR_DEF_G_BAND2："+param);
                break;
            case 1003:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.USR_DEF_G_BAND3.getCode();
                SWLog.i("MIC_USR_DEF_G_BAND3："+param);
                break;
            case 1004:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.USR_DEF_G_BAND4.getCode();
                SWLog.i("MIC_USR_DEF_G_BAND4："+param);
                break;
            case 1005:
                start = CommandType.MIC_PARAM.getCode();
                end = EqParam.USR_DEF_G_BAND5.getCode();
                SWLog.i("MIC_USR_DEF_G_BAND5："+param);
                break;
            // Cases 2000 to 2005 mirror 1000 to 1005 for SPK_PARAM, reading the matching EqSetting
            // values.
            case 2000:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.USER_DEFINE_MASTER_G.getValue();
                SWLog.i("SPK_USR_DEFINE_MASTER_G："+param);
                break;
            case 2001:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.USER_DEF_G_BAND1.getValue();
                SWLog.i("SPK_USR_DEF_G_BAND1："+param);
                break;
            case 2002:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.USER_DEF_G_BAND2.getValue();
                SWLog.i("SPK_USR_DEF_G_BAND2："+param);
                break;
            case 2003:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.USER_DEF_G_BAND3.getValue();
                SWLog.i("SPK_USR_DEF_G_BAND3："+param);
                break;
            case 2004:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.USER_DEF_G_BAND4.getValue();
                SWLog.i("SPK_USR_DEF_G_BAND4："+param);
                break;
            case 2005:
                start = CommandType.SPK_PARAM.getCode();
                end = EqSetting.USER_DEF_G_BAND5.getValue();
                SWLog.i("SPK_USR_DEF_G_BAND5："+param);
                break;
            // An unrecognised command returns without touching start, end or count.
            default:
                return;
        }
        // Every case that breaks reaches this line with start assigned; it is the only write of
        // the three fields.
        writeParams(buffer, start, end, param);
    }

    /**
     * Stores the three fields, with the possibly overridden param landing in count.
     */
    private void writeParams(DataBuffer buffer, int start, int end, int param) {
        buffer.setStart(start);
        buffer.setEnd(end);
        buffer.setCount(param);
    }

    /**
     * Unpacks value, then lets dispatch fill start, end and count. Only an Integer supplies the
     * count. A byte[] goes to setData and leaves param at -1. Any other type, or null (instanceof
     * is false for null), contributes nothing. The buffer is returned even when dispatch writes
     * nothing.
     */
    protected <T> DataBuffer encode(int cmd, T value) {
        DataBuffer buffer = new DataBuffer();
        // Every non-Integer argument ends up with -1 as its count unless a case overrides it.
        int param = -1;
        if (value instanceof Integer) {
            param = (Integer) value;
        } else if (value instanceof byte[]) {
            buffer.setData((byte[]) value);
        }
        dispatch(cmd, param, buffer);
        return buffer;
    }
}
