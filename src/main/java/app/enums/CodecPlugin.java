package app.enums;

/**
 * Codec named in AUDIO_BEGIN and AUDIO_END.
 */
public enum CodecPlugin {
    CODEC_PLUGIN_CO_SBC(0),
    CODEC_PLUGIN_CO_QCELT(1);

    private final int code;

    CodecPlugin(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
