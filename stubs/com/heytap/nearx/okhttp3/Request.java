// Stand-in for the HTTP centre's OkHttp-shaped Request: a GET of a URL, its headers and network type.
package com.heytap.nearx.okhttp3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    public final HttpUrl url;
    /** Mutable so the centre's request hooks can add headers before it is sent. */
    public final Map<String, String> headers;
    private final int networkType;

    private Request(Builder builder) {
        url = new HttpUrl(builder.url);
        // Shares the builder's map, whereas OkHttp's built request has fixed headers.
        headers = builder.headers;
        networkType = builder.networkType;
    }

    public int networkType() {
        return networkType;
    }

    public static final class Builder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private int networkType;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder networkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
