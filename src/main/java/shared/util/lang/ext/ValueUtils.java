/*
 * Null defaults: toInt turns null into 0, nonNull turns null into an empty string.
 */
package shared.util.lang.ext;

public final class ValueUtils {

    private ValueUtils() {
    }

    public static int toInt(Integer value) {
        return value != null ? value : 0;
    }

    public static String nonNull(String value) {
        return value != null ? value : "";
    }
}
