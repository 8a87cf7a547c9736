/*
 * Envelope subtype built from a byte and another Envelope. Only the byte is passed to the
 * superclass.
 */
package analytics.core;

public class ChainedEnvelope extends Envelope {
    public ChainedEnvelope(byte ser, Envelope envelope) {
        super(ser);
    }
}
