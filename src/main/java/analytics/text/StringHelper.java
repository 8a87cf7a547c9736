package analytics.text;

/**
 * Builds the message texts: each ends with the help link of its id.
 */
public final class StringHelper {

    /** Base of the help links; the id of a message group is the page. */
    public static final String LINK_BASE = "help/";

    private StringHelper() {
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends to the given builder itself, so the caller's builder changes too; e.g. id "a" adds
     * "help/a".
     */
    public static String build(String id, StringBuilder text) {
        return text.append(link(id)).toString();
    }

    public static String link(String id) {
        return LINK_BASE + id;
    }
}
