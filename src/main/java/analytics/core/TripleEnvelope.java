/*
 * Envelope subtype built from a byte and two Envelopes. Only the byte reaches the superclass.
 */
package analytics.core;

public class TripleEnvelope extends Envelope {
    public TripleEnvelope(byte ser, Envelope first, Envelope sec) {
        super(ser);
    }
}
