// Stand-in for the HTTP centre's OkHttp-shaped Protocol (its own QUIC constant included).
package com.heytap.nearx.okhttp3;

public enum Protocol {
    HTTP_1_1,
    QUIC
}
