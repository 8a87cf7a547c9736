// Stand-in for the ad service's native ad loader: hands out the ads offered for a position id.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class NativeAdvanceAd {
    /** Error code of a load that finds no ad offered. */
    public static final int NO_AD = 1;
    private static final Map<String, Queue<List<INativeAdvanceData>>> offered = new HashMap<>();
    private final String posId;
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Offers one load result for posId: the next load of that id gets this list. */
    public static synchronized void offer(String posId, List<INativeAdvanceData> ads) {
        offered.computeIfAbsent(posId, k -> new ArrayDeque<>()).add(ads);
    }

    private static synchronized List<INativeAdvanceData> take(String posId) {
        Queue<List<INativeAdvanceData>> queue = offered.get(posId);
        return queue == null ? null : queue.poll();
    }

    /** Answers later on the main looper, as the service does. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<INativeAdvanceData> ads = take(posId);
            if (ads != null) {
                listener.onAdSuccess(ads);
            } else {
                listener.onAdFailed(NO_AD, "no ad offered for " + posId);
            }
        });
    }
}
