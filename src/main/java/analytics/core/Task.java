/*
 * Abstract base whose subclasses each report an integer priority through getPriority.
 */
package analytics.core;

public abstract class Task {
    public abstract int getPriority();
}
