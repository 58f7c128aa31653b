package app.enums;

/**
 * MIC_PARAM sub-parameters, laid out as the speaker side's EqSetting: gains 0-2, preset 3, master
 * gain 4, then frequency, gain and Q per band from 5.
 */
public enum EqParam {
    MIC_LEFT_CHANNEL_G(0),
    MIC_RIGHT_CHANNEL_G(1),
    MIC_BOTH_CHANNEL_G(2),
    SYS_PRESET_EQ(3),
    USR_DEFINE_MASTER_G(4),
    USR_DEF_G_BAND1(6),
    USR_DEF_G_BAND2(9),
    USR_DEF_G_BAND3(12),
    USR_DEF_G_BAND4(15),
    USR_DEF_G_BAND5(18),
    MIC_INT_EXT_AUTOSEL(20),
    MIC_SPK_ACTIVEBITMAP(21);

    private final int code;

    EqParam(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static EqParam fromCode(int code) {
        for (EqParam value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
