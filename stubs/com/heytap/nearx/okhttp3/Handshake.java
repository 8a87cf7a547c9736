// Stand-in for the HTTP centre's OkHttp-shaped Handshake: the TLS session a secure connect made.
package com.heytap.nearx.okhttp3;

import javax.net.ssl.SSLSession;

public final class Handshake {

    public final SSLSession session;

    public Handshake(SSLSession session) {
        this.session = session;
    }
}
