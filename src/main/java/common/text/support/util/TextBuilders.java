/*
 * newBuilder returns a new StringBuilder holding the given text.
 */
package common.text.support.util;

public final class TextBuilders {
    private TextBuilders() {
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
