/*
 * Runs on the UI thread to display the ad held in the owner's adData. It prepares the interstitial
 * view, fills in the picture, logo and texts, attaches the close listener and an SDK interaction
 * listener, then binds the container and the click views. It sets isShowInterstitial on OppoAd
 * before the SDK reports a show, and hides the banner when the config asks for it. The interaction
 * listener updates OppoAd counters and flags on click, error and show.
 */
package app.ads.oppo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.squareup.picasso.Picasso;
import com.yzxx.ad.oppo.OppoAd;
import com.yzxx.configs.AdEventConfig;

import java.util.ArrayList;
import java.util.List;

import app.ads.util.LogUtil;
import app.ads.config.SdkConfig;

public class NativeInterstitialShowTask implements Runnable {
    public final NativeInterstitialAd owner;
    public NativeInterstitialShowTask(NativeInterstitialAd owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        try {
            // The pause blocks the thread this task runs on for 120 ms before the view is
            // prepared. An interrupt lands in the catch below and retries the show.
            Thread.sleep(120);
            NativeInterstitialAd.prepareInterstitialView(owner);
            // The ad is consumed here, so isAdReady stays false even if a later step throws.
            owner.isAdReady = false;
            NativeInterstitialAd.rootView.findViewById(ViewIds.native_close).setOnClickListener(owner.closeListener);
            if (owner.adView != null) {
                owner.adView.setVisibility(View.VISIBLE);
            }
            // Unlike the banner, the large image is preferred here and the icon is the fallback.
            // Both go into native_icon through IconTransform(0).
            if (owner.adData.getImgFiles() != null && owner.adData.getImgFiles().size() > 0) {
                String url = owner.adData.getImgFiles().get(0).getUrl();
                if (url != null && !url.equals("") && url.indexOf("http") > -1) {
                    Picasso.with(NativeInterstitialAd.activity).load(url).transform(owner.new IconTransform(0))
                            .into((ImageView) owner.adView.findViewById(ViewIds.native_icon));
                }

            } else if (owner.adData.getIconFiles() != null && owner.adData.getIconFiles().size() > 0) {
                String url = owner.adData.getIconFiles().get(0).getUrl();
                if (url != null && !url.equals("") && url.indexOf("http") > -1) {
                    Picasso.with(NativeInterstitialAd.activity).load(url).transform(owner.new IconTransform(0))
                            .into((ImageView) owner.adView.findViewById(ViewIds.native_icon));
                }
            }

            // The logo is optional and is loaded without a transform, under the same non-empty,
            // contains-"http" URL check.
            INativeAdFile logoFile = owner.adData.getLogoFile();
            if (logoFile != null && logoFile.getUrl() != null && !logoFile.getUrl().equals("")
                    && logoFile.getUrl().indexOf("http") > -1) {
                Picasso.with(NativeInterstitialAd.activity).load(logoFile.getUrl()).into((ImageView) owner.adView.findViewById(ViewIds.native_ad));
            }

            ((TextView) NativeInterstitialAd.rootView.findViewById(ViewIds.appdesc)).setText(owner.adData.getDesc() == null ? "" : owner.adData.getDesc());
            ((TextView) NativeInterstitialAd.rootView.findViewById(ViewIds.apptitle)).setText(owner.adData.getTitle() != null ? owner.adData.getTitle() : "");
            ((TextView) NativeInterstitialAd.rootView.findViewById(ViewIds.native_but)).setText(owner.adData.getClickBnText() == null ? "免费下载" : owner.adData.getClickBnText());
            //设置广告行为监听器
            owner.adData.setInteractListener(new INativeAdvanceInteractListener() {
                // A click hides the interstitial only while adData is set, but it always counts in
                // interstitialcount and clears isShowInterstitial.
                @Override
                public void onClick() {    //点击事件
                    if (owner.adData != null) {
                        owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_intersititial_click_success, "[" + OppoAd.default_layout + "]" + AdEventConfig.native_intersititial_click_success);
                        owner.hideInterstitial();
                    }
                    owner.oppoAd.interstitialcount += 1;
                    owner.oppoAd.isShowInterstitial = false;
                }

                // An error clears the shown flag and reports the ad id, code and message, without
                // hiding the view.
                @Override
                public void onError(int ret, String msg) {    //异常事件
                    owner.oppoAd.isShowInterstitial = false;
                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_intersititial_show_error, AdEventConfig.native_intersititial_show_error + "adId=" + owner.adId + "code+" + ret + "msg=" + msg);
                }

                // Each show increments nativeInterstitialConunt and reports both the shared event
                // and the layout-tagged native event.
                @Override
                public void onShow() {    //展示事件
                    ++owner.oppoAd.nativeInterstitialConunt;
                    owner.oppoAd.isShowInterstitial = true;
                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.intersititial_show_all, AdEventConfig.intersititial_show_all);

                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_intersititial_show_success, "[" + OppoAd.default_layout + "]" + AdEventConfig.native_intersititial_show_success);
                }
            });

            // This is set before bindToView, so the flag is already true while the SDK has yet to
            // report onShow. If the bind throws, the catch resets it.
            owner.oppoAd.isShowInterstitial = true;

            // This is the same isInterstitalhideBanner setting the banner loader checks, so while
            // this ad is shown the banner neither stays up nor gets filled.
            if (SdkConfig.getBoolean("isInterstitalhideBanner")) {
                owner.oppoAd.hideBanner();
            }
            NativeAdvanceContainer container = (NativeAdvanceContainer)NativeInterstitialAd.rootView.findViewById(ViewIds.native_ad_container);
            List<View> clickViews = new ArrayList<View>();
            clickViews.add(NativeInterstitialAd.rootView.findViewById(ViewIds.native_icon));
            clickViews.add(NativeInterstitialAd.rootView.findViewById(ViewIds.native_but));
            clickViews.add(NativeInterstitialAd.rootView.findViewById(ViewIds.native_layout));
            // The click views are the picture, the button and the whole layout.
            owner.adData.bindToView(NativeInterstitialAd.activity, container, clickViews);
        } catch (Exception e) {
            // Any exception in this method hides the partly filled view, clears the shown flag and
            // retries the show with retryCount + 1.
            owner.hideInterstitial();
            owner.oppoAd.isShowInterstitial = false;
            owner.oppoAd.showNativeInterstitialAd(owner.retryCount + 1);
            owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_intersititial_show_error, AdEventConfig.native_intersititial_show_error + "内部代码抛出异常：" + e.getMessage());
            LogUtil.log(SdkConfig.appConfig.adName, "原生插屏广告加载异常:  error=null");
        }
    }
}
