// Stand-in for the HTTP centre's request tracker: the address and code each request got.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Request;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class RequestTracker {

    public static final RequestTracker INSTANCE = new RequestTracker();

    private final Map<Request, String> addresses = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<Request, Integer> codes = Collections.synchronizedMap(new WeakHashMap<>());

    private RequestTracker() {
    }

    public void onConnectionAddress(Request request, String address) {
        addresses.put(request, address);
    }

    public void onResponseCode(Request request, int code) {
        codes.put(request, code);
    }

    public String connectionAddress(Request request) {
        return addresses.get(request);
    }

    public Integer responseCode(Request request) {
        return codes.get(request);
    }
}
