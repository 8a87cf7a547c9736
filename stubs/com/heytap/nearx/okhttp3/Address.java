// Stand-in for the HTTP centre's OkHttp-shaped Address: the network the request asked for.
package com.heytap.nearx.okhttp3;

public final class Address {

    public final int network;

    public Address(int network) {
        this.network = network;
    }
}
