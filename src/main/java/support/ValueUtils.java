package support;

import analytics.text.StringHelper;

public final class ValueUtils {

    private ValueUtils() {
    }

    /** The help link of a message id. */
    public static String lookup(String id) {
        // Hands the id to StringHelper.link.
        return StringHelper.link(id);
    }
}
