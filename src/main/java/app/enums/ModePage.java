/*
 * Names the three EARSET_MODE sub-parameters by wire code and decodes a received code back to one
 * of them.
 */
package app.enums;

/**
 * EARSET_MODE sub-parameters.
 */
public enum ModePage {
    MODE_PAGE_SETTING(0),
    MODE_PAGE_SELECT(1),
    MODE_PAGE_REPORT(2);

    private final int code;

    ModePage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static ModePage fromCode(int code) {
        for (ModePage value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // A code outside 0-2, such as 3, matches no constant and ends here.
        return null;
    }
}
