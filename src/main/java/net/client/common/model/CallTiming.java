/*
 * Holds one call's phase timestamps for its listeners. end() stamps only the call's end; every
 * other field is set by the code that runs each phase.
 */
package net.client.common.model;

import android.os.SystemClock;

/**
 * Timestamps (SystemClock.uptimeMillis) of one call's phases; 0 means the phase has not run.
 */
public class CallTiming {

    public long callStart;
    public long callEnd;
    public long dnsStart;
    public long dnsEnd;
    public long connectStart;
    public long connectEnd;
    public long secureConnectStart;
    public long secureConnectEnd;
    public long requestHeadersStart;
    public long requestHeadersEnd;
    public long requestBodyStart;
    public long requestBodyEnd;
    public long responseHeadersStart;
    public long responseHeadersEnd;
    public long responseBodyStart;
    public long responseBodyEnd;

    /**
     * The uptime clock pauses in deep sleep, so callEnd minus callStart leaves out sleep time.
     */
    public void end() {
        callEnd = SystemClock.uptimeMillis();
    }
}
