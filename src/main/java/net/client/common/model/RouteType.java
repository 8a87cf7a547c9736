package net.client.common.model;

/**
 * How a host was resolved; value is the dnsType code.
 */
public enum RouteType {
    /**
     * Codes are fixed by value, not ordinal, so reordering the constants keeps them.
     */
    TYPE_LOCAL(0),
    TYPE_HTTP(1),
    TYPE_HTTP_ALLNET(2),
    TYPE_DIRECT_IP(3);

    public final int value;

    RouteType(int value) {
        this.value = value;
    }
}
