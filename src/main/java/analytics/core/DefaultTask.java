/*
 * Task subtype whose getPriority returns 1 for every instance.
 */
package analytics.core;

public class DefaultTask extends Task {
    @Override
    public int getPriority() {
        return 1;
    }
}
