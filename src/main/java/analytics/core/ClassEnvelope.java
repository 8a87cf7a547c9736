/*
 * Envelope subtype built from a byte and a Payload class. Only the byte is passed upward.
 */
package analytics.core;

public class ClassEnvelope extends Envelope {
    public ClassEnvelope(byte ser, Class<? extends Payload> clz) {
        super(ser);
    }
}
