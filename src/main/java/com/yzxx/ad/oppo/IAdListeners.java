package com.yzxx.ad.oppo;

/** The game's callbacks: event reports and the result of an ad the game asked for. */
public interface IAdListeners {
    /**
     * key is an AdEventConfig.key id; msg is its message, with any detail appended.
     */
    void reportEvent(String key, String msg);

    void onAdError(String type, String msg);

    void onAdSuccess(String type);
}
