package analytics.core;

import android.content.Context;

public class AppContextHolder {

    public static Context center;

    public static class ConfigHolder {
        public static final DatabaseConfig config = new DatabaseConfig(AppContextHolder.center);
    }
}
