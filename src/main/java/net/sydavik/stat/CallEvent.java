package net.sydavik.stat;

import com.heytap.nearx.okhttp3.Call;

/**
 * The first value of every dispatched event: the call it belongs to.
 */
public final class CallEvent {

    private final Call call;

    /**
     * Lets listeners tell which call an event belongs to.
     */
    public CallEvent(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return call;
    }
}
