package com.yzxx.ad.oppo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.config.SdkConfig;
import app.ads.oppo.NativeBannerAd;
import app.ads.oppo.NativeInterstitialAd;
import app.ads.oppo.NativeInterstitialShowTask;
import app.ads.oppo.RewardVideoHolder;
import app.ads.util.LogUtil;

/**
 * The game's entry to the ads: native banner, native interstitial and reward video on one
 * Activity. Results and events go to the game's listener.
 */
public class OppoAd {
    /** Failure paths retry with retryCount + 1; a request past this count is dropped. */
    public static final int MAX_RETRY = 3;
    /** Label of the interstitial layout, put in its reports. */
    public static String default_layout = "ad_native_interstitial";

    public final IAdListeners _iAdListeners;
    public final Activity activity;
    public final String bannerAdId;
    public final String interstitialAdId;
    public boolean isShowBanner, isHideBanner, isShowInterstitial, bool;
    /** Banner position from the last showBanner config: "top" or "bottom". */
    public String _location = "bottom";
    public int interstitialcount, nativeInterstitialConunt;
    public NativeInterstitialAd nativeInterstitialAd;

    public OppoAd(Activity activity, IAdListeners listeners, String bannerAdId, String interstitialAdId) {
        this.activity = activity;
        _iAdListeners = listeners;
        this.bannerAdId = bannerAdId;
        this.interstitialAdId = interstitialAdId;
    }

    /** Shows a full-width banner; config e.g. {'location':'top','isTimeRefresh':false}. */
    public void showBanner(String config) {
        try {
            // Any location other than "top" gives "bottom". Invalid JSON keeps the previous
            // position, and the banner is still shown.
            _location = "top".equals(new JSONObject(config).optString("location")) ? "top" : "bottom";
        } catch (JSONException e) {
            LogUtil.log(SdkConfig.appConfig.adName, "banner配置错误: " + config);
        }
        // Full width, with the height wrapping the ad. The retry count starts at 0.
        showNativeBannerAd(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    /** Hides the banner on screen; a request still loading is dropped when it answers. */
    public void hideBanner() {
        isHideBanner = true;
        // Only a banner view already on screen is hidden here. isHideBanner covers a banner that
        // is still loading.
        if (NativeBannerAd.rootView != null) {
            NativeBannerAd.rootView.setVisibility(View.GONE);
        }
    }

    /** This adapter shows native banners only: there is no default banner to hide. */
    public void hideDefaultBanner() {
    }

    public void showNativeBannerAd(int width, int height, int retryCount) {
        // Counts 0 to 3 run, so a request gets at most four attempts.
        if (retryCount > MAX_RETRY) {
            return;
        }
        // Only a fresh request clears a hide. A retry keeps it, so a banner hidden meanwhile stays
        // hidden.
        if (retryCount == 0) {
            isHideBanner = false;
        }
        new NativeBannerAd(this, activity, bannerAdId, width, height, retryCount);
    }

    /** Shows the preloaded interstitial if one is ready, else loads one and shows it. */
    public void showNativeInterstitialAd(int retryCount) {
        if (retryCount > MAX_RETRY) {
            return;
        }
        if (nativeInterstitialAd != null && nativeInterstitialAd.isAdReady) {
            // The ready ad takes over the caller's count, so its failure path retries from that
            // count.
            nativeInterstitialAd.retryCount = retryCount;
            // Showing works on views, so it runs on the UI thread.
            activity.runOnUiThread(new NativeInterstitialShowTask(nativeInterstitialAd));
        } else {
            // With no ready ad, a new one loads and shows. It replaces any earlier instance in the
            // field.
            nativeInterstitialAd = new NativeInterstitialAd(this, activity, interstitialAdId, retryCount, false);
        }
    }

    public void preLoadNativeIntersitialAd(int retryCount) {
        if (retryCount > MAX_RETRY) {
            return;
        }
        // Preloads with the flag set to true. Any earlier ad in the field, ready or not, is
        // replaced.
        nativeInterstitialAd = new NativeInterstitialAd(this, activity, interstitialAdId, retryCount, true);
    }

    /** Plays the holder's loaded video for a reward; the result goes to the game's listener. */
    public void showRewardVideoAd(RewardVideoHolder holder) {
        // The flag is set before the video plays, so it already holds when the video reports back.
        holder.isRewardActive = true;
        holder.rewardVideoAd.showAd();
    }
}
