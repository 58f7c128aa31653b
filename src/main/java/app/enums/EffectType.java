package app.enums;

/**
 * EFFECT_PARAM sub-parameters. EffectHandler reads a full report as records in code order:
 * REVB_RATIO first, DSP_SIGFLOW_BITMAP third, SOUND_EFFECT fourth.
 */
public enum EffectType {
    REVB_RATIO(0),
    MUSIC_MIXER(1),
    DSP_SIGFLOW_BITMAP(2),
    SOUND_EFFECT(3),
    MUSIC_DEVOCAL(4);

    private final int code;

    EffectType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
