// Stand-in for the HTTP centre's per-call attachment store (timing, statistics, DNS and network type).
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Call;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;

import net.client.common.model.CallTiming;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CallAttachments {

    private static final class Attachments {
        CallTiming timing;
        CallStat callStat;
        Integer dnsType;
        int networkType;
    }

    private static final Map<Call, Attachments> CALLS = Collections.synchronizedMap(new WeakHashMap<>());

    private CallAttachments() {
    }

    private static Attachments of(Call call) {
        synchronized (CALLS) {
            return CALLS.computeIfAbsent(call, c -> new Attachments());
        }
    }

    public static CallTiming getTiming(Call call) {
        return of(call).timing;
    }

    public static void setTiming(Call call, CallTiming timing) {
        of(call).timing = timing;
    }

    public static CallStat getCallStat(Call call) {
        return of(call).callStat;
    }

    public static void setCallStat(Call call, CallStat callStat) {
        of(call).callStat = callStat;
    }

    public static Integer getDnsType(Call call) {
        return of(call).dnsType;
    }

    public static void setDnsType(Call call, int dnsType) {
        of(call).dnsType = dnsType;
    }

    public static void setNetworkType(Call call, int networkType) {
        of(call).networkType = networkType;
    }
}
