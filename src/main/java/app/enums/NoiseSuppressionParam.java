/*
 * Names the ANS_PARAM sub-parameters, the switch at 0 and the level at 1, and decodes a wire code
 * back to one.
 */
package app.enums;

/**
 * ANS_PARAM sub-parameters.
 */
public enum NoiseSuppressionParam {
    ANS_ON_OFF(0),
    ANS_LEVEL(1);

    private final int code;

    NoiseSuppressionParam(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static NoiseSuppressionParam fromCode(int code) {
        for (NoiseSuppressionParam value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // Any other code, such as 2, gives null.
        return null;
    }
}
