/*
 * Receives the result of a native interstitial request. It either keeps the ad for later when
 * preloading, or posts NativeInterstitialShowTask to the UI thread to show it. Empty, invalid or
 * failed results retry: a show asks OppoAd to show again and a failed preload asks to preload
 * again, each with retryCount + 1.
 */
package app.ads.oppo;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.yzxx.configs.AdEventConfig;

import java.util.List;

import app.ads.util.LogUtil;
import app.ads.config.SdkConfig;

public class NativeInterstitialLoadListener implements INativeAdvanceLoadListener {

    public final NativeInterstitialAd owner;
    public final String adId;
    public NativeInterstitialLoadListener(NativeInterstitialAd owner, String id){
        this.owner = owner;
        adId = id;
    }

    @Override
    public void onAdSuccess(List<INativeAdvanceData> list) {
        // Request success is reported whenever the SDK calls back, even for an empty list.
        owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_intersititial_request_success, AdEventConfig.native_intersititial_request_success);
        if (list != null && list.size() > 0) {
            owner.adData = list.get(0);
            if (owner.adData != null && owner.adData.isAdValid()) {
                // isAdReady marks a valid ad held in adData; the show task clears it when it uses
                // the ad.
                owner.isAdReady = true;
                if (owner.isPreload) {
                    LogUtil.log(SdkConfig.appConfig.adName, "当前制作预加载，不做显示逻辑！");
                } else {
                    NativeInterstitialAd.activity.runOnUiThread(new NativeInterstitialShowTask(owner));
                }
            } else if (!owner.isPreload) {
                // A null or invalid first entry is no ad either: a show retries as for an empty result.
                owner.hideInterstitial();
                owner.oppoAd.showNativeInterstitialAd(owner.retryCount + 1);
            }
        } else {
            // A null or empty list retries only a show; a preload simply ends without a ready ad.
            if (!owner.isPreload) {
                owner.hideInterstitial();
                owner.oppoAd.showNativeInterstitialAd(owner.retryCount + 1);
            }
        }
    }

    @Override
    public void onAdFailed(int code, String msg) {
        if (!owner.isPreload) {
            owner.hideInterstitial();
            owner.oppoAd.showNativeInterstitialAd(owner.retryCount + 1);
        }else{
            owner.oppoAd.preLoadNativeIntersitialAd(owner.retryCount + 1);
        }
        // Both branches end with isAdReady and the shared bool cleared.
        owner.isAdReady = false;
        owner.oppoAd.bool = false;
        LogUtil.log(SdkConfig.appConfig.adName, "NativeIntersitialAd onAdFailed   原生插屏广告失败 code+" + (owner.retryCount + 1));
        owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_intersititial_request_error, AdEventConfig.native_intersititial_request_error + "adId" + adId + "code+" + code + "mssage=" + msg);
    }


}
