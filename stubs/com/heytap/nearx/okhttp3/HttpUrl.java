// Stand-in for the HTTP centre's OkHttp-shaped HttpUrl: an http or https URL.
package com.heytap.nearx.okhttp3;

import java.net.URI;

public final class HttpUrl {

    private final String url;
    private final URI uri;

    public HttpUrl(String url) {
        this.url = url;
        this.uri = URI.create(url);
    }

    public String host() {
        return uri.getHost();
    }

    public int port() {
        return uri.getPort() != -1 ? uri.getPort() : isHttps() ? 443 : 80;
    }

    public boolean isHttps() {
        return "https".equalsIgnoreCase(uri.getScheme());
    }

    public String encodedPath() {
        return uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
    }

    /** The path and query as sent in the request line. */
    public String target() {
        return uri.getRawQuery() == null ? encodedPath() : encodedPath() + "?" + uri.getRawQuery();
    }

    /** The URL a link, such as a Location header, names when read from this one. */
    public HttpUrl resolve(String link) {
        // A malformed link throws here, where OkHttp's resolve gives null.
        return new HttpUrl(uri.resolve(link).toString());
    }

    @Override
    public String toString() {
        return url;
    }
}
