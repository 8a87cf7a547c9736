/*
 * Serializable base type for envelopes, built from a byte with an optional binary flag.
 */
package analytics.core;

import java.io.Serializable;

public class Envelope implements Serializable {
    public Envelope(byte ser) {
    }

    public Envelope(byte ser, boolean isBinary) {
    }
}
