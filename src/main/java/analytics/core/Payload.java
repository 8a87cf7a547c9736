/*
 * Declares an empty interface, so implementers need supply no methods.
 */
package analytics.core;

public interface Payload {
}
