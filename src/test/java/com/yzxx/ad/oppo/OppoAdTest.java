/*
 * Drives the ad class under Robolectric with a listener that records every reported event key,
 * error and success in calls, in order. Ad results are scripted beforehand through the static
 * offer methods, keyed by ad id, and time moves forward only by idling the main looper. The tests
 * cover reward video reward, reload and error reporting, native interstitial rendering with an
 * image fetched from a local HTTP server, preload and click, native banner show, hide and close,
 * and load retries up to OppoAd.MAX_RETRY.
 */
package com.yzxx.ad.oppo;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdvanceData;
import com.sun.net.httpserver.HttpServer;
import com.yzxx.configs.AdEventConfig.key;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.ads.config.SdkConfig;
import app.ads.oppo.NativeBannerAd;
import app.ads.oppo.NativeInterstitialAd;
import app.ads.oppo.RewardVideoHolder;
import app.ads.oppo.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class OppoAdTest {
    /**
     * Errors are recorded as "error <type> <msg>" and successes as "success <type>", so tests can
     * compare the whole sequence at once.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private OppoAd oppoAd;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty SDK config. The interstitial test loads its own config
        // before showing.
        SdkConfig.load("{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String n = String.valueOf(System.nanoTime()); // ad ids of their own: offers are static
        oppoAd = new OppoAd(activity, new IAdListeners() {
            @Override
            public void reportEvent(String key, String msg) {
                calls.add(key);
            }

            @Override
            public void onAdError(String type, String msg) {
                calls.add("error " + type + " " + msg);
            }

            @Override
            public void onAdSuccess(String type) {
                calls.add("success " + type);
            }
        }, "banner" + n, "interstitial" + n);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<INativeAdvanceData> ad(String title, List<INativeAdFile> images) {
        // Builds one ad whose description is the title plus " desc" and whose button text is "Get
        // " plus the title. The retry test shows that an entry whose first flag is false counts as
        // no ad.
        return asList(new NativeAdvanceData(true, title, title + " desc", "Get " + title, null, images, null));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rewardVideoRewardsTheGameAndLoadsTheNextTwoSecondsLater() {
        RewardVideoAd.offer("video-reward", 2);
        RewardVideoHolder holder = new RewardVideoHolder(activity, oppoAd, "video-reward", 0);
        idle(0);
        assertEquals(asList(key.video_request_success), calls);

        oppoAd.showRewardVideoAd(holder);
        // Playing to the end is expected to report a Video success and then the reward.
        idle(RewardVideoAd.PLAY_MILLIS);
        assertEquals(asList(key.video_request_success, "success Video", key.video_reward), calls);
        assertFalse(holder.isRewardActive);
        holder.rewardVideoAd.close(); // the player closes the finished video: no second result
        assertEquals(3, calls.size());
        // The next load starts exactly 2000 ms after the close: nothing has happened at 1999 ms,
        // and one more millisecond brings the new request success.
        idle(1999);
        assertEquals(3, calls.size());
        idle(1);
        assertEquals(key.video_request_success, calls.get(3));
    }

    @Test
    public void rewardVideoErrorsReachTheGameOnlyWhenARewardIsAskedFor() {
        RewardVideoHolder empty = new RewardVideoHolder(activity, oppoAd, "video-none", 0);
        idle(0);
        assertEquals(emptyList(), calls); // a failed load in the background stays silent
        oppoAd.showRewardVideoAd(empty);
        // The earlier failed load surfaces only now, when a show is asked for, as a Video error
        // with the no-ad message.
        assertEquals(asList("error Video 暂无视频广告"), calls);

        calls.clear();
        RewardVideoAd.offer("video-close", 1);
        RewardVideoHolder holder = new RewardVideoHolder(activity, oppoAd, "video-close", 0);
        idle(0);
        oppoAd.showRewardVideoAd(holder);
        // Closing halfway through playback is expected to give no reward, only the
        // unfinished-video error.
        idle(RewardVideoAd.PLAY_MILLIS / 2);
        holder.rewardVideoAd.close();
        idle(RewardVideoAd.PLAY_MILLIS);
        assertEquals(asList(key.video_request_success, "error Video 视频未播放完成！"), calls);
    }

    @Test
    public void interstitialFillsItsLayoutAndItsCloseBringsTheBannerBack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Serves an 8 by 8 PNG for every path from a server on a free loopback port, so the
        // interstitial's image can actually be downloaded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
            // With is_Over_Ban set to 1, the test expects the banner to appear after the
            // interstitial is closed.
            SdkConfig.load("{'is_Over_Ban':1}");
            NativeAdvanceAd.offer(oppoAd.interstitialAdId, ad("Game", asList(new NativeAdFile(url))));
            NativeAdvanceAd.offer(oppoAd.bannerAdId, ad("Banner", null));
            oppoAd.showNativeInterstitialAd(0);
            idle(0);

            View view = NativeInterstitialAd.rootView;
            assertSame(view.findViewById(ViewIds.native_ad_container), activity.findViewById(ViewIds.native_ad_container));
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals("Game", text(view, ViewIds.apptitle));
            assertEquals("Game desc", text(view, ViewIds.appdesc));
            assertEquals("Get Game", text(view, ViewIds.native_but));
            assertTrue(oppoAd.isShowInterstitial);
            assertEquals(asList(key.native_intersititial_request_success, key.intersititial_show_all,
                    key.native_intersititial_show_success), calls);
            ImageView image = view.findViewById(ViewIds.native_icon);
            // Waits at most 100 rounds for the image: each round idles the looper 100 ms and
            // sleeps 10 ms of real time, so the download running off the main thread can finish.
            for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
                idle(100);
                Thread.sleep(10);
            }
            assertTrue(image.getDrawable() instanceof BitmapDrawable);

            view.findViewById(ViewIds.native_close).performClick();
            assertEquals(View.GONE, view.getVisibility());
            assertFalse(oppoAd.isShowInterstitial);
            // 120 ms after the close, the banner offered earlier is expected to be showing, with
            // banner_show_all as the last event.
            idle(120);
            assertEquals("Banner", text(NativeBannerAd.rootView, ViewIds.native_banner_title1));
            assertEquals(View.VISIBLE, NativeBannerAd.rootView.getVisibility());
            assertEquals(key.banner_show_all, calls.get(calls.size() - 1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void preloadedInterstitialShowsOnRequestAndAClickHidesIt() {
        NativeAdvanceAd.offer(oppoAd.interstitialAdId, ad("Kept", null));
        // Preloading only loads the ad: it is ready but not shown, so no show events are recorded
        // yet.
        oppoAd.preLoadNativeIntersitialAd(0);
        idle(0);
        assertTrue(oppoAd.nativeInterstitialAd.isAdReady);
        assertFalse(oppoAd.isShowInterstitial);

        oppoAd.showNativeInterstitialAd(0); // nothing more is offered: only the kept ad can show
        View view = NativeInterstitialAd.rootView;
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Kept", text(view, ViewIds.apptitle));
        view.findViewById(ViewIds.native_but).performClick();
        assertEquals(View.GONE, view.getVisibility());
        // One click counts once and hides the interstitial.
        assertEquals(1, oppoAd.interstitialcount);
        assertEquals(asList(key.native_intersititial_request_success, key.intersititial_show_all,
                key.native_intersititial_show_success, key.native_intersititial_click_success), calls);
    }

    @Test
    public void nativeBannerRendersIntoItsLayoutAndItsCloseHidesIt() {
        List<INativeAdvanceData> data = ad("Banner", null);
        NativeAdvanceAd.offer(oppoAd.bannerAdId, data);
        oppoAd.showNativeBannerAd(MATCH_PARENT, WRAP_CONTENT, 0);
        idle(120);

        View view = NativeBannerAd.rootView;
        assertSame(view, activity.findViewById(ViewIds.native_banner_layout1));
        assertSame(data.get(0), view.getTag()); // bound to its container
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Banner", text(view, ViewIds.native_banner_title1));
        assertEquals("Banner desc", text(view, ViewIds.native_banner_desc1));
        assertEquals("Get Banner", text(view, ViewIds.native_banner_but1));
        assertTrue(oppoAd.isShowBanner);
        assertEquals(asList(key.native_banner_show_success, key.banner_show_all), calls);

        // Closing hides the banner, clears isShowBanner and reports native_banner_close as the
        // third event.
        view.findViewById(ViewIds.native_banner_close1).performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(oppoAd.isShowBanner);
        assertEquals(key.native_banner_close, calls.get(2));

        NativeAdvanceAd.offer(oppoAd.bannerAdId, ad("Next", null)); // a new request shows again
        oppoAd.showNativeBannerAd(MATCH_PARENT, WRAP_CONTENT, 0);
        idle(120);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Next", text(view, ViewIds.native_banner_title1));

        NativeAdvanceAd.offer(oppoAd.bannerAdId, ad("Late", null)); // hidden while a new request loads
        oppoAd.showNativeBannerAd(MATCH_PARENT, WRAP_CONTENT, 0);
        // Hiding while a request is still loading keeps the banner hidden after the load
        // completes, and it still shows the previous ad's title.
        oppoAd.hideBanner();
        assertEquals(View.GONE, view.getVisibility());
        idle(120);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("Next", text(view, ViewIds.native_banner_title1));
    }

    @Test
    public void failedLoadsRetryWithTheNextCountAndStopAtTheLimit() {
        // Nothing is offered, so every load fails. Each ad reports MAX_RETRY + 1 request errors,
        // one first try plus MAX_RETRY retries, and these errors are the only calls recorded.
        oppoAd.showNativeBannerAd(MATCH_PARENT, WRAP_CONTENT, 0);
        oppoAd.preLoadNativeIntersitialAd(0);
        idle(120);
        assertEquals(OppoAd.MAX_RETRY, oppoAd.nativeInterstitialAd.retryCount);
        assertEquals(OppoAd.MAX_RETRY + 1, java.util.Collections.frequency(calls, key.native_banner_request_error));
        assertEquals(OppoAd.MAX_RETRY + 1, java.util.Collections.frequency(calls, key.native_intersititial_request_error));
        assertEquals(2 * (OppoAd.MAX_RETRY + 1), calls.size());

        calls.clear();
        // An empty list is treated as a failed load. The retry gets "Second", leaving the count at
        // 1, so the count starts again with each show request.
        NativeAdvanceAd.offer(oppoAd.interstitialAdId, emptyList()); // an empty answer retries too
        NativeAdvanceAd.offer(oppoAd.interstitialAdId, ad("Second", null));
        oppoAd.showNativeInterstitialAd(0);
        idle(0);
        assertEquals(1, oppoAd.nativeInterstitialAd.retryCount);
        assertEquals("Second", text(NativeInterstitialAd.rootView, ViewIds.apptitle));

        // Neither an entry with its first flag false nor a null entry counts as an ad. Both retry,
        // and the third offer shows after two retries.
        NativeAdvanceAd.offer(oppoAd.interstitialAdId, asList(new NativeAdvanceData(false, "Bad", null, null, null, null, null)));
        NativeAdvanceAd.offer(oppoAd.interstitialAdId, asList((INativeAdvanceData) null)); // neither is an ad: both retry
        NativeAdvanceAd.offer(oppoAd.interstitialAdId, ad("Third", null));
        oppoAd.showNativeInterstitialAd(0);
        idle(0);
        assertEquals(2, oppoAd.nativeInterstitialAd.retryCount);
        assertEquals("Third", text(NativeInterstitialAd.rootView, ViewIds.apptitle));
    }
}
