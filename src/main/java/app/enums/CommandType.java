package app.enums;

/**
 * Command codes of the sub-header (packet bytes 15-16). OtaCommand fixes DFU_BEGIN, DFU_DATA and DFU_END
 * at 0, 1 and 2; AUDIO_BEGIN/END and the NTP commands take MessageEncoder's own command numbers (3, 4,
 * 22-25) and SN_AUTH_RESPONSE its 27. The tree fixes no other code.
 */
public enum CommandType {
    DFU_BEGIN(0),
    DFU_DATA(1),
    DFU_END(2),
    AUDIO_BEGIN(3),
    AUDIO_END(4),
    CUR_VERSION(5),
    STATUS_INFO(6),
    AUDIO_STREAM(7),
    AUDIO_STREAM_VER(8),
    BUTTON_PRESSED(9),
    MIC_PARAM(10),
    SPK_PARAM(11),
    MONITOR(12),
    EFFECT_PARAM(13),
    AGC_PARAM(14),
    ANS_PARAM(15),
    HEARING_AID(16),
    EXTEND_PARAMTERS(17),
    EARSET_MODE(18),
    NTP_SYNC(22),
    NTP_DELAY_REQ(23),
    NTP_DELAY_RESP(24),
    NTP_DELAY_RESP_FINAL(25),
    SN_AUTH_CHALLENGE(26),
    SN_AUTH_RESPONSE(27),
    SN_AUTH_REPORT(28);

    private final int code;

    CommandType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static CommandType fromCode(int code) {
        for (CommandType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
