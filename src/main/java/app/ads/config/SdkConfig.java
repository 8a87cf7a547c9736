package app.ads.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad adapter's settings: the log tag, and the values the game loads (e.g. "is_Over_Ban",
 * "isInterstitalhideBanner"). Absent values read as 0 / false.
 */
public class SdkConfig {
    public static class AppConfig {
        public String adName = "ads";
    }

    public static AppConfig appConfig = new AppConfig();
    /**
     * Starts empty, so every key reads 0 or false until load runs.
     */
    private static JSONObject values = new JSONObject();

    /** Replaces the settings with the given JSON object text. */
    public static void load(String json) throws JSONException {
        // A parse failure throws before the assignment, so the previous values stay.
        values = new JSONObject(json);
    }

    public static int getInt(String key) {
        return values.optInt(key);
    }

    public static boolean getBoolean(String key) {
        return values.optBoolean(key);
    }
}
