/*
 * Reloads the holder's existing rewarded video ad with a 3000 ms fetch timeout. An exception is
 * only printed, and no further load is scheduled from here.
 */
package app.ads.oppo;

import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import app.ads.util.LogUtil;
import app.ads.config.SdkConfig;

public class RewardVideoLoadTask implements Runnable{
    public final RewardVideoHolder holder;
    public RewardVideoLoadTask(RewardVideoHolder holder){
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            RewardVideoAdParams params = (new RewardVideoAdParams.Builder()).setFetchTimeout(3000L).build();
            holder.rewardVideoAd.loadAd(params);
            LogUtil.log(SdkConfig.appConfig.adName,"请求加载视频广告");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
