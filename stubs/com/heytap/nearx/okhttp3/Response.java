// Stand-in for the HTTP centre's OkHttp-shaped Response: status, headers and the whole body.
package com.heytap.nearx.okhttp3;

import java.util.Map;

public final class Response {

    public final int code;
    public final String message;
    /** Header names compare case-insensitively. */
    public final Map<String, String> headers;
    private final byte[] body;

    public Response(int code, String message, Map<String, String> headers, byte[] body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** Empty while only the headers have arrived. */
    public byte[] body() {
        return body;
    }
}
