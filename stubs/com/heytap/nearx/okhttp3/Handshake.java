// Stand-in for the HTTP centre's OkHttp-shaped Handshake: marks that a secure connect completed.
package com.heytap.nearx.okhttp3;

public final class Handshake {
}
