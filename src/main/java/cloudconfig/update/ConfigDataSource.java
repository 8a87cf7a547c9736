package cloudconfig.update;

import android.content.Context;

import app.config.dynamic.task.ConfigUpdateTask;

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import java.util.Map;

/**
 * What the update service asks of its owner: a task per downloaded item, the errors and the
 * statistics events.
 */
public interface ConfigDataSource {
    /**
     * Called once for each downloaded item.
     */
    ConfigUpdateTask createUpdateTask(UpdateConfigItem item);

    /**
     * message describes where the failure happened.
     */
    void handleException(String message, Throwable throwable);

    /**
     * map holds the event's key-value pairs.
     */
    void recordCustomEvent(Context context, String category, String eventId, Map<String, String> map);
}
