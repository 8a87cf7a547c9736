package app.httpdns.logic;

/**
 * What HttpDnsLogic keeps for one host.
 */
public final class HostStore {
}
