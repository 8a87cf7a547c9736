/*
 * Keeps one product's local config state per environment in a private preferences file: each
 * config's version under "version_" plus its code, the product version and two network fields.
 * configPath turns a code, version and type into a database path or a path under the app's files
 * folder. deleteConfigFile removes what such a path names. storedConfigs pairs every stored
 * version with the path that exists, to rebuild the list of configs on the device.
 * networkCondition and retryOnWifi are read once at construction and written back only by
 * persist().
 */
package cloudconfig.update;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.dynamic.CloudEnv;
import app.config.dynamic.model.ConfigItem;
import app.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The local state of one product's configs: the stored version of each config (in preferences) and
 * where each version lives (a database for type 1, a folder for type 2, a plugin folder for type 3).
 */
public final class SettingsStore {
    /**
     * Prefix of every version key; storedConfigs finds version entries by it, and productVersion,
     * networkCondition and retryOnWifi do not start with it.
     */
    private static final String VERSION = "version_";
    private final Context context;
    private final String productId;
    private final Logger logger;
    private final SharedPreferences preferences;
    public int networkCondition;
    public boolean retryOnWifi;

    public SettingsStore(Context context, CloudEnv env, String productId, String signatureKey, String conditions, Logger logger, boolean autoUpdate) {
        this.context = context;
        this.productId = productId;
        this.logger = logger;
        // One file per product and environment, e.g. product p8 in TEST gives cloudconfig_p8_TEST,
        // so versions of different environments never mix.
        this.preferences = context.getSharedPreferences("cloudconfig_" + productId + "_" + env.name(), Context.MODE_PRIVATE);
        // Stays -1 until persist() has stored a value.
        this.networkCondition = preferences.getInt("networkCondition", -1);
        this.retryOnWifi = preferences.getBoolean("retryOnWifi", false);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public int getVersion(String configCode, int defaultVersion) {
        return preferences.getInt(VERSION + configCode, defaultVersion);
    }

    /** Kotlin's default-argument shape of getVersion: mask bit 2 makes the default -1. */
    public static int getVersion$default(SettingsStore store, String configCode, int defaultVersion, int mask) {
        return store.getVersion(configCode, (mask & 2) != 0 ? -1 : defaultVersion);
    }

    public void saveVersion(String configCode, int version) {
        preferences.edit().putInt(VERSION + configCode, version).apply();
    }

    public void updateProductVersion(int version) {
        preferences.edit().putInt("productVersion", version).apply();
    }

    public void persist() {
        preferences.edit().putInt("networkCondition", networkCondition).putBoolean("retryOnWifi", retryOnWifi).apply();
    }

    /** Where version of a config of the type is kept. */
    public String configPath(String configCode, int version, int type) {
        // E.g. product p8, code hosts, version 1 gives p8_hosts_1: type 1 puts that name in the
        // databases folder, type 3 under cloudconfig/plugin, and every other type under
        // cloudconfig in the files folder.
        String name = productId + "_" + configCode + "_" + version;
        if (type == 1) {
            return context.getDatabasePath(name).getPath();
        }
        File dir = new File(context.getFilesDir(), type == 3 ? "cloudconfig/plugin" : "cloudconfig");
        return new File(dir, name).getPath();
    }

    public void deleteConfigFile(String configCode, int type, File file) {
        if (type == 1) {
            // deleteDatabase takes a name, not a path, so only the file's name counts here; for
            // type 1 it should come from configPath.
            context.deleteDatabase(file.getName());
        } else {
            delete(file);
        }
        Logger.debug(logger, "Settings", "deleted " + configCode + ": " + file, null, null, 12);
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; failed deletes are
     * ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The configs with a stored version whose database or folder exists. */
    public List<ConfigItem> storedConfigs() {
        List<ConfigItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(VERSION) || !(entry.getValue() instanceof Integer)) {
                continue;
            }
            String code = entry.getKey().substring(VERSION.length());
            int version = (Integer) entry.getValue();
            // Types are tried from 1 to 3 and the first existing path wins, so a code is listed at
            // most once; a version of 0 or less is never listed.
            for (int type = 1; type <= 3; type++) {
                if (version > 0 && new File(configPath(code, version, type)).exists()) {
                    list.add(new ConfigItem(code, version, type));
                    break;
                }
            }
        }
        return list;
    }
}
