/*
 * Names the single AGC_PARAM sub-parameter by its wire code and turns a received code back into
 * it.
 */
package app.enums;

/**
 * AGC_PARAM sub-parameters.
 */
public enum CompressorParam {
    AGC_ON_OFF(0);

    private final int code;

    CompressorParam(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static CompressorParam fromCode(int code) {
        for (CompressorParam value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // Any code but 0, such as 1 or -1, ends here.
        return null;
    }
}
