package base.common.util.ext;

import cloudconfig.update.SettingsStore;

import java.util.Collection;

/** Helpers of the cloud-config update service. */
public final class ValueUtils {
    private ValueUtils() {
    }

    /** The size of a collection, else the default. */
    public static int collectionSizeOrDefault(Iterable<?> items, int defaultSize) {
        // Anything that is not a Collection gets the default without being iterated.
        return items instanceof Collection ? ((Collection<?>) items).size() : defaultSize;
    }

    /** Kotlin's default-argument shape: where the store keeps that version of the config. */
    public static String getConfigPath(SettingsStore store, String configCode, int version, int type, String name, int mask, Object marker) {
        // Only code, version and type reach the store. name, mask and marker do not change the
        // path.
        return store.configPath(configCode, version, type);
    }
}
