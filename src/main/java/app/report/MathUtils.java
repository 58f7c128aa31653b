/*
 * Static helpers that clamp an int into 0 to 100 and test one, two or three values for null.
 */
package app.report;

public class MathUtils {

    /**
     * Example: -5 gives 0, 150 gives 100 and 42 stays 42.
     */
    public static int clamp(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 100) {
            return 100;
        }
        return value;
    }

    public static <T> boolean isNotNull(T object) {
        return object != null;
    }

    public static <T, R> boolean areNotNull(T object1, R object2) {
        if (object1 == null) {
            return false;
        }
        return object2 != null;
    }

    public static <T, R, S> boolean areAllNotNull(T object1, R object2, S object3) {
        if (object1 == null) {
            return false;
        }
        if (object2 == null) {
            return false;
        }
        return object3 != null;
    }


}
