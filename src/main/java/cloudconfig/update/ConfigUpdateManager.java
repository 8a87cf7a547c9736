/*
 * Builds and holds the pieces of the config update flow. The constructor creates the
 * ConfigStateListener and a lazily built CloudConfigService from ClientInitializer.
 * createUpdateTask turns an UpdateConfigItem into a ConfigUpdateTask, sampled against grayPercent.
 * As the ConfigDataSource it forwards exceptions and custom events to the CloudConfig client and
 * logs through that client's logger. failPendingConfigs reports the listener's config ids as
 * failed.
 */
package cloudconfig.update;

import android.content.Context;

import app.config.dynamic.CloudConfig;
import app.config.dynamic.ConditionParams;
import app.config.dynamic.AreaHostPlugin.ConfigStateListener;
import app.config.dynamic.task.ConfigUpdateTask;
import app.logging.Logger;

import com.heytap.env.TestEnv;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import lib.common.util.ext.ValueUtils;

import org.jetbrains.annotations.NotNull;

public final class ConfigUpdateManager implements ConfigDataSource {
    /**
     * Sampling threshold in percent for createUpdateTask: 0 never samples a task and 100 or more
     * always does.
     */
    public final int grayPercent;
    public final String productId;

    public final ConditionParams matchConditions;
    public final CloudConfig client;
    public final SettingsStore settings;

    @NotNull
    public final ConfigStateListener stateListener;
    /**
     * Produces the CloudConfigService via ClientInitializer; getClient reads it.
     */
    public final Lazy lazyClient;

    /**
     * TEST-environment clients use the TestEnv key; otherwise the built-in hex-encoded key is returned.
     */
    public final String getSignatureKey() {
        return client.isDebugEnv() ? TestEnv.cloudConfigSignatureKey()
                : "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da";
    }

    public final CloudConfigService getClient() {
        return (CloudConfigService) this.lazyClient.getValue();
    }

    @Override
    @NotNull
    public ConfigUpdateTask createUpdateTask(@NotNull UpdateConfigItem item) {
        int grayPercent = this.grayPercent;
        String productId = this.productId;
        String configCode = item.getConfig_code();
        if (configCode == null) {
            throw new NullPointerException();
        }
        Integer type = item.getType();
        if (type == null) {
            throw new NullPointerException();
        }
        int typeValue = type;
        Integer version = item.getVersion();
        if (version == null) {
            throw new NullPointerException();
        }
        int versionValue = version;
        ConditionParams matchConditions = this.matchConditions;
        String packageName = matchConditions.packageName;
        Map<String, String> params = matchConditions.asMap();
        CloudConfig client = this.client;
        ConfigStateListener stateListener = this.stateListener;
        // Routes the task's log messages into this manager's log with the tag "TASK".
        final class TaskLogCallback extends Lambda<Unit> implements Function1<String, Unit> {
            @Override
            public Unit invoke(String message) {
                ConfigUpdateManager.this.log(message, "TASK");
                return Unit.INSTANCE;
            }

            public TaskLogCallback() {
                super(1);
            }
        }
        TaskLogCallback logCallback = new TaskLogCallback();
        Lazy random = ConfigUpdateTask.random;
        // nextInt(100) yields 0..99, so the draw is 1..100; with grayPercent 30 the draws 1..30
        // sample, which is 30 of 100 values.
        boolean sampled = ((SecureRandom) random.getValue()).nextInt(100) + 1 <= grayPercent;
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList<String> list = new ArrayList<>();
        // The same version string is sent as cloudConfigVersion by UpdateRequestSender; the task
        // also gets a fresh empty list and the current time.
        return new ConfigUpdateTask(sampled, productId, packageName, configCode, typeValue, versionValue, "", currentTimeMillis, "2.3.2.1", 0, params,
                client, list, stateListener, logCallback);
    }

    /**
     * Logs at debug level through the CloudConfig client's logger, converting the message with
     * String.valueOf, so a null message prints as "null".
     */
    public final void log(@NotNull Object message, String tag) {
        Logger.d(client.logger, tag, String.valueOf(message), null, null, 12);
    }

    @Override
    public void handleException(@NotNull String message, @NotNull Throwable throwable) {
        this.client.onUnexpectedException(message, throwable);
    }

    public void onLoadFailure(@NotNull Throwable throwable) {
        log("on config Data loaded failure: " + throwable, "DataSource");
    }

    @Override
    public void recordCustomEvent(@NotNull Context context, @NotNull String category, @NotNull String eventId, @NotNull Map<String, String> map) {
        this.client.recordCustomEvent(context, category, eventId, map);
    }

    /**
     * Marks each non-null config id known to the state listener as failed with code -4 and an
     * IllegalStateException; null ids are only logged.
     */
    public final void failPendingConfigs() {
        for (String configId : stateListener.getAllConfigIds()) {
            if (configId != null) {
                stateListener.onConfigLoadingFailed(0, configId, -4,
                        new IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."));
                continue;
            }
            log("Exception State checkingList[] configId:" + configId + " is null ", "DataSource");
        }
    }

    public ConfigUpdateManager(CloudConfig client, String productId, int grayPercent, SettingsStore settings, ConditionParams matchConditions) {
        this.client = client;
        this.productId = productId;
        this.grayPercent = grayPercent;
        this.settings = settings;
        this.matchConditions = matchConditions;
        settings.getPreferences().getInt("ConditionsDimen", 0);
        // stateListener is assigned before lazyClient because ClientInitializer passes this
        // listener into the CloudConfigService it builds.
        this.stateListener = new ConfigStateListener(this, this.settings, this.client.logger);
        this.lazyClient = ValueUtils.lazy(new ClientInitializer(this));
    }

}
