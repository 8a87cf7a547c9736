/*
 * Handles a tap on the native banner's close view: reports the close event, hides the banner view
 * and clears the shared isShowBanner flag on the owner's OppoAd.
 */
package app.ads.oppo;

import android.view.View;

import com.yzxx.configs.AdEventConfig;

public class BannerCloseListener implements View.OnClickListener {
    public final NativeBannerAd nativeBannerAd;
    public BannerCloseListener(NativeBannerAd nativeBannerAd) {
        this.nativeBannerAd = nativeBannerAd;
    }

    @Override
    public void onClick(View v) {
        nativeBannerAd.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_banner_close, AdEventConfig.native_banner_close);
        nativeBannerAd.hideBannerView();
        nativeBannerAd.oppoAd.isShowBanner = false;
    }
}
