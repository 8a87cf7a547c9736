// Stand-in for the ad service's reward video: plays an offered video for PLAY_MILLIS, then rewards; it stays on screen until closed.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAd {
    /** Error code of a load that finds no video offered. */
    public static final int NO_AD = 1;
    public static final long PLAY_MILLIS = 1000L;
    private static final Map<String, Integer> offered = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean ready, onScreen;
    private long startedAt;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            listener.onVideoPlayComplete();
            listener.onReward();
        }
    };

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Offers count videos for posId: each load that succeeds takes one. */
    public static synchronized void offer(String posId, int count) {
        offered.merge(posId, count, Integer::sum);
    }

    private static synchronized boolean take(String posId) {
        int left = offered.getOrDefault(posId, 0);
        if (left > 0) offered.put(posId, left - 1);
        return left > 0;
    }

    /** Answers later on the main looper, as the service does. */
    public void loadAd() {
        main.post(() -> {
            if (take(posId)) {
                ready = true;
                listener.onAdSuccess();
            } else {
                listener.onAdFailed(NO_AD, "no video offered for " + posId);
            }
        });
    }

    public void loadAd(RewardVideoAdParams params) {
        loadAd();
    }

    /** Plays the loaded video; it completes and rewards after PLAY_MILLIS unless closed first. */
    public void showAd() {
        if (!ready) {
            listener.onVideoPlayError("no video loaded");
            return;
        }
        ready = false;
        onScreen = true;
        startedAt = SystemClock.uptimeMillis();
        listener.onVideoPlayStart();
        main.postDelayed(finish, PLAY_MILLIS);
    }

    /** The user closes the video: while it plays there is no reward; after the reward it just closes. */
    public void close() {
        if (!onScreen) return;
        onScreen = false;
        main.removeCallbacks(finish);
        listener.onVideoPlayClose(SystemClock.uptimeMillis() - startedAt);
    }
}
