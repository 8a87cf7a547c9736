package app.ads.oppo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.yzxx.ad.oppo.OppoAd;

/**
 * One native banner request. The banner view (layout ad_native_banner) is shared by all requests
 * on one Activity and sits at the top or bottom as oppoAd._location says.
 */
public class NativeBannerAd {
    /**
     * Static: one banner view for every request, replaced only when a request comes from another
     * context.
     */
    public static View rootView;
    public OppoAd oppoAd;
    public Context context;
    public int width, height, retryCount;
    public View bannerView;
    public ImageView closeView;
    public INativeAdvanceData bannerData;
    public boolean isNativeShowing;
    public View.OnClickListener closeListener = new BannerCloseListener(this);

    public NativeBannerAd(OppoAd oppoAd, Context context, String id, int w, int h, int count) {
        this.oppoAd = oppoAd;
        this.context = context;
        width = w;
        height = h;
        retryCount = count;
        // The request starts at once; its listener gets this object and the id.
        new NativeAdvanceAd(context, id, new NativeBannerLoadListener(this, id)).loadAd();
    }

    /** Adds the banner view to the owner's Activity once (again for a new Activity). */
    public static void prepareBannerView(NativeBannerAd owner, int width) {
        // Contexts are compared by identity, so a request from another Activity inflates and adds
        // a fresh view. The gravity is reset on every call: any _location but "top" puts the
        // banner at the bottom.
        if (rootView == null || rootView.getContext() != owner.context) {
            // owner.context must be an Activity, as the cast on addContentView requires.
            rootView = LayoutInflater.from(owner.context).inflate(R.layout.ad_native_banner, null);
            ((Activity) owner.context).addContentView(rootView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((FrameLayout.LayoutParams) rootView.getLayoutParams()).gravity = "top".equals(owner.oppoAd._location) ? Gravity.TOP : Gravity.BOTTOM;
        // Every request on the same Activity ends up holding the same view.
        owner.bannerView = rootView;
    }

    public void hideBannerView() {
        // Does nothing before prepareBannerView has set the view.
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    /** Lays the banner out at width × height and shows it. */
    public void refreshBanner(int width, int height) {
        // Needs prepareBannerView to have run first, or bannerView is null.
        ViewGroup.LayoutParams params = bannerView.getLayoutParams();
        params.width = width;
        params.height = height;
        bannerView.setLayoutParams(params);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * An inner class, so each instance holds its NativeBannerAd.
     */
    public class IconTransform extends RoundedTransform {
        public IconTransform(int radius) {
            super(radius);
        }
    }
}
