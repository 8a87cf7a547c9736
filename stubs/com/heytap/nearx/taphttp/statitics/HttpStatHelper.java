// Stand-in for the HTTP centre's statistics helper: fills CallStats and reports them to the stat callback.
package com.heytap.nearx.taphttp.statitics;

import com.heytap.nearx.okhttp.extension.StatConfig;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;

import net.client.common.model.RouteType;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class HttpStatHelper {

    /** The app code the centre's own statistics and exception reports go under. */
    public static final int APP_CODE = 0;
    public static final String CATEGORY = "http_stat";
    public static final String EVENT_CALL = "call";
    public static final String EVENT_BODY_FAILED = "body_failed";
    public static final String EVENT_QUIC_HEADER = "quic_header";
    public static final String EVENT_QUIC_BODY = "quic_body";

    private final StatConfig statConfig;

    public HttpStatHelper(StatConfig statConfig) {
        this.statConfig = statConfig;
    }

    /** A new stat, or null when statistics are off or this call is sampled out. */
    public CallStat callStart(String host, String path, int netType) {
        if (statConfig.getCallback() == null || ThreadLocalRandom.current().nextInt(100) >= statConfig.getSampleRatio()) {
            return null;
        }
        CallStat stat = new CallStat(host, path, netType);
        stat.setQuicStartTime(System.currentTimeMillis());
        return stat;
    }

    public void connAcquire(CallStat stat, String ip, RouteType type, int network) {
        stat.getIps().add(ip);
        stat.getRoutes().add(type.name());
        stat.getNetworks().add(network);
    }

    public void connFailed(CallStat stat, String ip, RouteType type, IOException e) {
        stat.getIps().add(ip);
        stat.getRoutes().add(type.name());
        stat.getConnectErrors().add(e.toString());
    }

    public void callResponseHeadersEnd(CallStat stat, int code, String protocol) {
        stat.setCode(code);
        stat.setProtocol(protocol);
    }

    public void callException(CallStat stat, IOException e) {
        stat.setError(e.toString());
        if ("QUIC".equals(stat.getProtocol())) {
            stat.getQuicErrorMessage().append(e);
        }
    }

    /** Reports the call; a failure after the call was reported at its headers is its body's. */
    public void callEnd(CallStat stat, boolean success) {
        report(!success && stat.getBodyException() ? EVENT_BODY_FAILED : EVENT_CALL, stat, success);
    }

    public void callQuicEnd(CallStat stat, boolean success) {
        report(EVENT_QUIC_HEADER, stat, success);
    }

    public void callQuicBody(CallStat stat, boolean success) {
        report(EVENT_QUIC_BODY, stat, success);
    }

    private void report(String eventId, CallStat stat, boolean success) {
        StatConfig.Callback callback = statConfig.getCallback();
        if (callback == null) {
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        values.put("host", stat.getHost());
        values.put("path", stat.getPath());
        values.put("net_type", String.valueOf(stat.getNetType()));
        values.put("code", String.valueOf(stat.getCode()));
        values.put("protocol", stat.getProtocol());
        values.put("protocols", join(stat.getProtocols()));
        values.put("ips", join(stat.getIps()));
        values.put("routes", join(stat.getRoutes()));
        values.put("networks", join(stat.getNetworks()));
        values.put("dns_times", join(stat.getDnsTimes()));
        values.put("connect_times", join(stat.getConnectTimes()));
        values.put("tls_times", join(stat.getTlsTimes()));
        values.put("request_times", join(stat.getRequestTimes()));
        values.put("response_header_times", join(stat.getResponseHeaderTimes()));
        values.put("connect_errors", join(stat.getConnectErrors()));
        values.put("error", stat.getError());
        values.put("quic_domain", stat.getQuicDomain());
        values.put("quic_times", stat.getQuicDnsTime() + "," + stat.getQuicConnectTime() + ","
                + stat.getQuicHeaderTime() + "," + stat.getQuicBodyTime());
        values.put("quic_error", stat.getQuicErrorMessage().toString());
        values.put("success", String.valueOf(success));
        callback.onStat(APP_CODE, CATEGORY, eventId, values);
    }

    private static String join(List<?> values) {
        StringBuilder joined = new StringBuilder();
        for (Object value : values) {
            joined.append(joined.length() == 0 ? "" : ",").append(value);
        }
        return joined.toString();
    }
}
