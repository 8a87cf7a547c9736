// Stand-in for the HTTP centre's OkHttp-shaped Route: the address reached and how its host was resolved.
package com.heytap.nearx.okhttp3;

import java.net.InetSocketAddress;

public final class Route {

    private final Address address;
    private final InetSocketAddress socketAddress;
    /** 1 HTTP DNS, 2 HTTP DNS all-net, 3 direct IP, anything else the local resolver. */
    public final int dnsType;

    public Route(Address address, InetSocketAddress socketAddress, int dnsType) {
        this.address = address;
        this.socketAddress = socketAddress;
        this.dnsType = dnsType;
    }

    public Address address() {
        return address;
    }

    public InetSocketAddress socketAddress() {
        return socketAddress;
    }
}
