/*
 * Receives rewarded video callbacks for one holder and turns them into results for OppoAd's
 * listeners. onReward reports success, while load failures and early closes report an error only
 * while holder.isRewardActive is set. After a reward or a close, a RewardVideoLoadTask is posted
 * on the UI thread with a 2000 ms delay to load the next video.
 */
package app.ads.oppo;

import android.os.Handler;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.yzxx.configs.AdEventConfig;

import app.ads.util.LogUtil;
import app.ads.config.SdkConfig;

public class RewardVideoListener implements IRewardVideoAdListener {
    public final RewardVideoHolder holder;
    public final String adId;
    public RewardVideoListener(RewardVideoHolder holder, String id){
        this.holder = holder;
        adId = id;
    }

    @Override
    public void onAdClick(long position) {
        holder.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.video_click_success, AdEventConfig.video_click_success);
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onAdClick    l:" + position);
    }

    /**
     * When a reward is pending, this overload only tells the caller and logs; unlike the String
     * overload below, it sends no request_error event.
     */
    @Override
    public void onAdFailed(int code, String msg) {
        if(holder.isRewardActive){
            holder.oppoAd._iAdListeners.onAdError("Video", "暂无视频广告");
        }
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onAdFailed    i:" + code + "    s:" + msg);
    }

    /**
     * A successful load only reports and logs; it does not touch isRewardActive.
     */
    @Override
    public void onAdSuccess() {
        holder.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.video_request_success, AdEventConfig.video_request_success);
        LogUtil.log(SdkConfig.appConfig.adName, "请求视频广告成功.");
    }

    @Override
    public void onLandingPageClose() {
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onLandingPageClose");
    }

    @Override
    public void onLandingPageOpen() {
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onLandingPageOpen");
    }

    @Override
    public void onReward(Object... objects) {
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onReward");
        // Clearing the flag first keeps a later failure callback from also reporting an error for
        // this play.
        holder.isRewardActive = false;
        holder.oppoAd._iAdListeners.onAdSuccess("Video");
        holder.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.video_reward, AdEventConfig.video_reward);
        // The Handler is created inside the UI-thread runnable, so the delayed load runs on the
        // main looper.
        holder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // request the next video after a short delay
                new Handler().postDelayed(new RewardVideoLoadTask(holder), 2000L);
            }
        });
    }

    @Override
    public void onVideoPlayClose(long position) {
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onVideoPlayClose   l:" + position);
        // Closing the video before the reward is reported as an error. A completed play has
        // already sent success through onReward and cleared isRewardActive, so its close sends nothing.
        if(holder.isRewardActive){
            holder.oppoAd._iAdListeners.onAdError("Video", "视频未播放完成！");
        }
        // The flag is cleared on every close, so later load failures stay silent until it is set
        // again.
        holder.isRewardActive = false;
        holder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // request the next video after a short delay
                new Handler().postDelayed(new RewardVideoLoadTask(holder), 2000L);
            }
        });
    }

    @Override
    public void onVideoPlayComplete() {
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onVideoPlayComplete");
    }

    /**
     * Play errors are always reported to the caller, whether or not a reward is pending.
     */
    @Override
    public void onVideoPlayError(String msg) {
        holder.oppoAd._iAdListeners.onAdError("Video", "暂无视频广告");
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onVideoPlayError   s:" + msg);
    }

    @Override
    public void onVideoPlayStart() {
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onVideoPlayStart");
    }

    /**
     * Besides the conditional error, this overload always reports video_request_error with the ad
     * id and message.
     */
    @Override
    public void onAdFailed(String msg) {
        if(holder.isRewardActive){
            holder.oppoAd._iAdListeners.onAdError("Video", "暂无视频广告");
        }
        holder.oppoAd._iAdListeners.reportEvent(AdEventConfig.key.video_request_error, AdEventConfig.video_request_error + "adId=" + adId + "msg=" + msg);
        LogUtil.log(SdkConfig.appConfig.adName, "默认视频onAdFailed  s:" + msg);
    }

}
