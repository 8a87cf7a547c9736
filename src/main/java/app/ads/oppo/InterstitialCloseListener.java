/*
 * Handles a tap on the native interstitial's close view: hides it, reports the close, clears
 * isShowInterstitial and, when the is_Over_Ban setting is above zero, asks OppoAd for a banner at
 * the stored location.
 */
package app.ads.oppo;

import android.view.View;

import com.yzxx.configs.AdEventConfig;

import app.ads.util.LogUtil;
import app.ads.config.SdkConfig;

public class InterstitialCloseListener implements View.OnClickListener {
    public final NativeInterstitialAd nativeInterstitialAd;
    public InterstitialCloseListener(NativeInterstitialAd nativeInterstitialAd){
        this.nativeInterstitialAd = nativeInterstitialAd;
    }
    @Override
    public void onClick(View v) {
        // Hiding is guarded so that a failure there still lets the close be reported and the flag
        // be reset.
        try {
            nativeInterstitialAd.hideInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }

        nativeInterstitialAd.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_intersititial_close, AdEventConfig.native_intersititial_close);
        nativeInterstitialAd.oppoAd.isShowInterstitial = false;
        LogUtil.log(SdkConfig.appConfig.adName,"原生插屏广告关闭::" + SdkConfig.getInt("is_Over_Ban"));
        if(SdkConfig.getInt("is_Over_Ban")> 0){
            // The config is a single-quoted, JSON-like string, and isTimeRefresh is always false
            // here.
            String config = "{'location':'" + nativeInterstitialAd.oppoAd._location + "','isTimeRefresh':false}";
            nativeInterstitialAd.oppoAd.showBanner(config);
        }
    }
}
