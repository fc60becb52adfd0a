package app.display;

/**
 * Unboxing of Integer values that may be null.
 */
public class IntUtils {

    public static int valueOrDefault(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Null gives 0.
     */
    public static int toInt(Integer value) {
        return valueOrDefault(value, 0);
    }
}
