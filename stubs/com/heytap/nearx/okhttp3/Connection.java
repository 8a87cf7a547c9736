// Stand-in for the HTTP centre's OkHttp-shaped Connection.
package com.heytap.nearx.okhttp3;

public interface Connection {

    Route route();

    Protocol protocol();
}
