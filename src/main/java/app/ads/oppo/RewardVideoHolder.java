/*
 * Holds one rewarded video ad with its activity, OppoAd and retry count. The constructor creates
 * the ad with a RewardVideoListener for this holder and starts loading at once.
 */
package app.ads.oppo;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.yzxx.ad.oppo.OppoAd;

public class RewardVideoHolder {
    public Activity activity = null;
    public RewardVideoAd rewardVideoAd = null;
    public OppoAd oppoAd = null;
    public boolean isRewardActive = false;
    public int retryCount = 0;

    public RewardVideoHolder(Activity act, OppoAd oppoAd ,String id, int count) {
        activity = act;
        this.oppoAd = oppoAd;
        retryCount = count;
        rewardVideoAd = new RewardVideoAd(activity, id, new RewardVideoListener(this,id));
        rewardVideoAd.loadAd();
    }
}
