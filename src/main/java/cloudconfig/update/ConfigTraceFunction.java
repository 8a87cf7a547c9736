/*
 * A one-argument Kotlin function mapping a config id to the state listener's trace for it, created
 * on demand by getOrCreateTrace.
 */
package cloudconfig.update;

import app.config.dynamic.trace.ConfigTrace;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ConfigTraceFunction extends Lambda<ConfigTrace> implements Function1<String, ConfigTrace> {
    public final ConfigUpdateManager manager;

    @Override
    public ConfigTrace invoke(String configId) {
        return manager.stateListener.getOrCreateTrace(configId);
    }

    public ConfigTraceFunction(ConfigUpdateManager manager, List list) {
        // Arity 1 matches invoke(String).
        super(1);
        this.manager = manager;
    }
}
