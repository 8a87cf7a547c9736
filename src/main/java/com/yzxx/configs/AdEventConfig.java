/*
 * Event constants come in pairs that share a name: a message in the outer class and, in key, an id
 * whose value equals that name. The pairs cover native banners, native interstitials and video,
 * plus one show_all pair each for banner and interstitial. Every *_error message ends in a colon,
 * so the failure detail follows it, while the other messages are complete as they stand.
 */
package com.yzxx.configs;

/**
 * Ad events reported to the game: each {@code key.X} is the event id, each plain {@code X} its
 * readable message (callers append detail).
 */
public class AdEventConfig {
    /**
     * Native banner messages: close, click, request failure, show success and show failure.
     */
    public static final String native_banner_close = "原生Banner广告关闭";
    public static final String native_banner_click_success = "原生Banner广告点击";
    public static final String native_banner_request_error = "原生Banner广告请求失败:";
    public static final String native_banner_show_success = "原生Banner广告展示成功";
    public static final String native_banner_show_error = "原生Banner广告展示失败:";
    /**
     * Counts a banner show of any kind, beside the native-specific show events.
     */
    public static final String banner_show_all = "Banner广告展示";
    /**
     * Native interstitial messages, with a request success that the banner set lacks.
     */
    public static final String native_intersititial_close = "原生插屏广告关闭";
    public static final String native_intersititial_request_success = "原生插屏广告请求成功";
    public static final String native_intersititial_request_error = "原生插屏广告请求失败:";
    public static final String native_intersititial_click_success = "原生插屏广告点击";
    public static final String native_intersititial_show_error = "原生插屏广告展示失败:";
    public static final String native_intersititial_show_success = "原生插屏广告展示成功";
    public static final String intersititial_show_all = "插屏广告展示";
    /**
     * Video messages cover click, request result and reward, but no show or close.
     */
    public static final String video_click_success = "视频广告点击";
    public static final String video_request_success = "视频广告请求成功";
    public static final String video_request_error = "视频广告请求失败:";
    public static final String video_reward = "视频广告奖励";

    /**
     * Ids of the events, one for each message above under the same name; each value is the field
     * name itself.
     */
    public static class key {
        public static final String native_banner_close = "native_banner_close";
        public static final String native_banner_click_success = "native_banner_click_success";
        public static final String native_banner_request_error = "native_banner_request_error";
        public static final String native_banner_show_success = "native_banner_show_success";
        public static final String native_banner_show_error = "native_banner_show_error";
        public static final String banner_show_all = "banner_show_all";
        public static final String native_intersititial_close = "native_intersititial_close";
        public static final String native_intersititial_request_success = "native_intersititial_request_success";
        public static final String native_intersititial_request_error = "native_intersititial_request_error";
        public static final String native_intersititial_click_success = "native_intersititial_click_success";
        public static final String native_intersititial_show_error = "native_intersititial_show_error";
        public static final String native_intersititial_show_success = "native_intersititial_show_success";
        public static final String intersititial_show_all = "intersititial_show_all";
        public static final String video_click_success = "video_click_success";
        public static final String video_request_success = "video_request_success";
        public static final String video_request_error = "video_request_error";
        public static final String video_reward = "video_reward";
    }
}
