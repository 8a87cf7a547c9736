/*
 * Receives the result of a native banner request. After a 120 ms delay on a Handler, it fills the
 * owner's banner view with the first ad's picture, texts and close button, then binds it to the
 * SDK container. It reads and writes state shared with the owner and its OppoAd: isShowBanner,
 * isNativeShowing, bool and bannerData. Failures, whether from the SDK or thrown while filling the
 * view, clear the ad data and ask OppoAd for another banner with retryCount + 1. The interaction
 * listener set on the ad resets the same state when the ad is clicked or reports an error.
 */
package app.ads.oppo;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.squareup.picasso.Picasso;
import com.yzxx.configs.AdEventConfig;

import java.util.ArrayList;
import java.util.List;

import app.ads.util.LogUtil;
import app.ads.config.SdkConfig;

public class NativeBannerLoadListener implements INativeAdvanceLoadListener {
    public final NativeBannerAd owner;
    /**
     * This is the placement id of the request, used only in log and event text.
     */
    public final String adId;
    public NativeBannerLoadListener(NativeBannerAd owner,String id) {
        this.owner = owner;
        adId = id;
    }
    /**
     * The Handler is created on the thread that delivers this callback and needs a Looper there.
     * The work runs 120 ms later on that same thread, so the flags below are read at run time, not
     * at delivery.
     */
    @Override
    public void onAdSuccess(final List<INativeAdvanceData> dataList) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the banner was hidden in the meantime, this result is dropped without a
                    // retry.
                    if (owner.oppoAd.isHideBanner){
                        return;
                    }
                    // When the isInterstitalhideBanner setting is on, a visible interstitial wins:
                    // the banner is hidden and this ad is discarded.
                    if(SdkConfig.getBoolean("isInterstitalhideBanner")){
                        if(owner.oppoAd.isShowInterstitial){
                            owner.oppoAd.hideBanner();
                            return;
                        }
                    }

                    // The view is prepared before the list is checked, so a null or empty result
                    // still leaves it prepared and requests no retry.
                    NativeBannerAd.prepareBannerView(owner, owner.width);
                    if (dataList != null && dataList.size() > 0) {
                        // The default banner is hidden as soon as any ad arrives, before that ad's
                        // validity is checked.
                        owner.oppoAd.hideDefaultBanner();
                        if (owner.bannerView != null) {
                            if (owner.bannerView.getVisibility() != View.VISIBLE) {
                                owner.bannerView.setVisibility(View.VISIBLE);
                            }
                        }

                        LogUtil.log(SdkConfig.appConfig.adName, "banner333333333333333333");
                        //广告对象
                        owner.bannerData = dataList.get(0);
                        // Only the first entry is used; a null or invalid one is dropped with no
                        // retry and no event.
                        if (owner.bannerData != null && owner.bannerData.isAdValid()) {
                            // The icon is preferred, and the larger image is used only when there
                            // is no icon. A URL is loaded only if it is non-empty and contains
                            // "http" somewhere. Picasso then fills the ImageView asynchronously
                            // through IconTransform(15).
                            if (owner.bannerData.getIconFiles() != null && owner.bannerData.getIconFiles().size() > 0) {
                                String url = owner.bannerData.getIconFiles().get(0).getUrl();
                                if (url != null && !url.equals("") && url.indexOf("http") > -1) {
                                    Picasso.with(owner.context).load(url).transform(owner.new IconTransform(15))
                                            .into((ImageView) owner.bannerView.findViewById(ViewIds.native_banner_icon1));
                                }

                            } else if (owner.bannerData.getImgFiles() != null && owner.bannerData.getImgFiles().size() > 0) {
                                String url = owner.bannerData.getImgFiles().get(0).getUrl();
                                if (url != null && !url.equals("") && url.indexOf("http") > -1) {
                                    Picasso.with(owner.context).load(url).transform(owner.new IconTransform(15))
                                            .into((ImageView) owner.bannerView.findViewById(ViewIds.native_banner_icon1));
                                }
                            }
                            // The close view is kept on the owner and shown for every filled ad.
                            owner.closeView = ((ImageView) (owner.bannerView.findViewById(ViewIds.native_banner_close1)));
                            owner.closeView.setVisibility(View.VISIBLE);
                            ((TextView) owner.bannerView.findViewById(ViewIds.native_banner_desc1)).setText(owner.bannerData.getDesc() == null ? "" : owner.bannerData.getDesc());
                            ((TextView) owner.bannerView.findViewById(ViewIds.native_banner_title1)).setText(owner.bannerData.getTitle() == null ? "" : owner.bannerData.getTitle());
                            ((TextView) owner.bannerView.findViewById(ViewIds.native_banner_but1)).setText(owner.bannerData.getClickBnText() == null ? "免费下载" : owner.bannerData.getClickBnText());
                            // This flag is set before the SDK reports a show, and onShow sets it
                            // again.
                            owner.oppoAd.isShowBanner = true;
                            LogUtil.log(SdkConfig.appConfig.adName, "banner广告成功：" + adId + " #广告名称=" + owner.bannerData.getTitle());
                            //设置广告行为监听器
                            owner.bannerData.setInteractListener(new INativeAdvanceInteractListener() {
                                // A click hides the banner and clears the ad and both showing
                                // flags, so a later request starts fresh.
                                @Override
                                public void onClick() {    //点击事件
                                    LogUtil.log(SdkConfig.appConfig.adName, "原生Banner广告点击");
                                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_banner_click_success, AdEventConfig.native_banner_click_success);
                                    owner.hideBannerView();
                                    owner.bannerData = null;
                                    owner.oppoAd.isShowBanner = false;
                                    owner.isNativeShowing = false;
                                }

                                // An error clears the same state as a click but leaves the view as
                                // it is, and reports a request error with the SDK code and
                                // message.
                                @Override
                                public void onError(int ret, String msg) {    //异常事件
                                    owner.bannerData = null;
                                    owner.oppoAd.isShowBanner = false;
                                    owner.isNativeShowing = false;
                                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_banner_request_error, AdEventConfig.native_banner_request_error + "code:" + ret + ",msg:" + msg);
                                    LogUtil.log(SdkConfig.appConfig.adName, "onError=原生广告出错，ret:" + ret + ",msg:" + msg);
                                }

                                // Each show reports both the native banner event and the shared
                                // banner_show_all count.
                                @Override
                                public void onShow() {    //展示事件
                                    owner.oppoAd.isShowBanner = true;
                                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_banner_show_success, AdEventConfig.native_banner_show_success);
                                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.banner_show_all, AdEventConfig.banner_show_all);
                                    LogUtil.log(SdkConfig.appConfig.adName, "原生Banner广告展示");
                                }
                            });
                            //原生广告按钮监听
                            NativeBannerAd.rootView.findViewById(ViewIds.native_banner_close1).setOnClickListener(owner.closeListener);
                            //广告展示
                            //1、获取到广告容器控件对象
                            NativeAdvanceContainer container = (NativeAdvanceContainer) NativeBannerAd.rootView.findViewById(ViewIds.native_banner_layout1);
                            //2、可点击View的集合
                            List<View> clickViews = new ArrayList<View>();    //clickViews集合中的是都区域会响应点击跳转到详情；
                            clickViews.add(NativeBannerAd.rootView.findViewById(ViewIds.native_banner_layout));    //点击容器
                            clickViews.add(NativeBannerAd.rootView.findViewById(ViewIds.native_banner_icon1));    //图标
                            clickViews.add(NativeBannerAd.rootView.findViewById(ViewIds.native_banner_but1));    //下载按钮
                            // hideBanner runs before isNativeShowing becomes true. refreshBanner
                            // is then called with the stored width and height before the ad is
                            // bound.
                            owner.oppoAd.hideBanner();
                            LogUtil.log(SdkConfig.appConfig.adName, "showNativeAd:展示成功");
                            owner.isNativeShowing = true;
                            owner.refreshBanner(owner.width, owner.height);
                            // bindToView hands the container and the click views to the SDK, which
                            // reports clicks and shows through the interaction listener set above.
                            owner.bannerData.bindToView(owner.context, container, clickViews);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while filling or binding drops the ad and requests the next
                    // one with retryCount + 1. Repeated failures therefore keep raising the count
                    // passed to OppoAd.
                    owner.bannerData = null;
                    owner.oppoAd.showNativeBannerAd(owner.width, owner.height, owner.retryCount + 1);
                    owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_banner_show_error, AdEventConfig.native_banner_show_error + "内部代码异常" + ex.getMessage());
                }
            }
        }, 120);

    }

    /**
     * A failed request resets isShowBanner, bool and isNativeShowing, then at once asks OppoAd for
     * another banner with retryCount + 1, with no delay as on the success path.
     */
    @Override
    public void onAdFailed(int errcode, String errmsg) {
        // The logged attempt number is retryCount + 1, which is the count the retry will carry.
        LogUtil.log(SdkConfig.appConfig.adName,(owner.retryCount+1) + "onAdFailed=原生Banner广告失败;广告id="+adId+"errorcode=" + errcode + " #errmsg=" + errmsg);
        owner.oppoAd.isShowBanner = false;
        owner.oppoAd.bool=false;
        owner.isNativeShowing = false;
        owner.oppoAd.showNativeBannerAd(owner.width, owner.height, owner.retryCount+1);
        owner.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.native_banner_request_error, AdEventConfig.native_banner_request_error + "errorcode=" + errcode + " #errmsg=" + errmsg);
    }

}
