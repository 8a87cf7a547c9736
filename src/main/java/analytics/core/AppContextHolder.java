/*
 * Holds the app Context in a static field; set appContext before ConfigHolder is first touched,
 * because that is when it builds its DatabaseConfig.
 */
package analytics.core;

import android.content.Context;

public class AppContextHolder {

    public static Context appContext;

    public static class ConfigHolder {
        public static final DatabaseConfig config = new DatabaseConfig(AppContextHolder.appContext);
    }
}
