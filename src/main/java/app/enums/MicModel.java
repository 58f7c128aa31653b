package app.enums;

/**
 * Device type in the device info report (bytes 21-22); ProductNames gives each its name.
 */
public enum MicModel {
    ALAYA_PRO(1),
    ALAYA_SILVER(2),
    S_MIC(3),
    SING_MIC(4),
    MI_SOLO(5),
    XIAO_MAN(6),
    BZ_SET(7),
    M_MIKE(8),
    DIVINA(9),
    HBM_SILVER(10),
    UAT_SILVER(11),
    M_MIKE_SLV(12),
    M_MIKE_SLV_1(13),
    M_MIKE_SLV_2(14),
    M_MIKE_LOUD(15),
    M_MIKE_V2(16),
    K_SOLO(17),
    K_MIC(18),
    E_FINALACE(19);

    private final int code;

    MicModel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static MicModel fromCode(int code) {
        for (MicModel value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
