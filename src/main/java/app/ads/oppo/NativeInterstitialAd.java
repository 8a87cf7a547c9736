package app.ads.oppo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.yzxx.ad.oppo.OppoAd;

/**
 * One native interstitial request, shown at once or (isPreload) kept until OppoAd shows it. The
 * full-screen view (layout ad_native_interstitial) is shared by all requests on one Activity.
 */
public class NativeInterstitialAd {
    /**
     * Static: each new request replaces it, so all requests use the newest request's Activity.
     */
    public static Activity activity;
    public static View rootView;
    public OppoAd oppoAd;
    public String adId;
    public int retryCount;
    public boolean isPreload, isAdReady;
    public INativeAdvanceData adData;
    public View adView;
    public View.OnClickListener closeListener = new InterstitialCloseListener(this);

    public NativeInterstitialAd(OppoAd oppoAd, Activity act, String id, int count, boolean preload) {
        this.oppoAd = oppoAd;
        activity = act;
        adId = id;
        retryCount = count;
        isPreload = preload;
        new NativeAdvanceAd(activity, id, new NativeInterstitialLoadListener(this, id)).loadAd();
    }

    /** Adds the interstitial view to the Activity once (again for a new Activity). */
    public static void prepareInterstitialView(NativeInterstitialAd owner) {
        // Checks against the static activity, not the owner's: the Activity of the newest request.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.ad_native_interstitial, null);
            // Full screen over the Activity's content.
            activity.addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        owner.adView = rootView;
    }

    public void hideInterstitial() {
        // Does nothing before prepareInterstitialView has set the view.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so each instance holds its NativeInterstitialAd.
     */
    public class IconTransform extends RoundedTransform {
        public IconTransform(int radius) {
            super(radius);
        }
    }
}
