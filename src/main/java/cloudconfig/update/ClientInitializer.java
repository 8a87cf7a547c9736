/*
 * Assembles a CloudConfigService from the manager's parts. It fetches the HttpClient,
 * StorageService and ConfigStore services from the CloudConfig client. It builds an
 * UpdateRequestSender from the manager's product id and match conditions, then adds the settings,
 * logger, state listener and signature key. ConfigUpdateManager wraps this function in its
 * lazyClient, so the build runs when getClient reads that value rather than at construction.
 */
package cloudconfig.update;

import app.config.dynamic.CloudConfig;
import app.config.dynamic.ConditionParams;
import app.config.dynamic.AreaHostPlugin.ConfigStateListener;
import app.config.dynamic.storage.StorageService;
import app.config.dynamic.cloudconfig.retry.ConfigStore;
import app.config.net.HttpClient;
import app.logging.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClientInitializer extends Lambda<CloudConfigService> implements Function0<CloudConfigService> {
    public final ConfigUpdateManager manager;

    @Override
    public CloudConfigService invoke() {
        Object httpClientService = manager.client.getService(HttpClient.class);
        // Each missing service fails with a NullPointerException, so no CloudConfigService is ever
        // built with a null dependency.
        if (httpClientService == null) {
            throw new NullPointerException();
        }
        HttpClient httpClient = (HttpClient) httpClientService;
        ConfigUpdateManager owner = manager;
        SettingsStore settings = owner.settings;
        CloudConfig client = owner.client;
        Logger logger = client.logger;
        ConfigStateListener listener = owner.stateListener;
        Object storageService = client.getService(StorageService.class);
        if (storageService == null) {
            throw new NullPointerException();
        }
        StorageService storage = (StorageService) storageService;
        Object storeService = manager.client.getService(ConfigStore.class);
        if (storeService == null) {
            throw new NullPointerException();
        }
        ConfigStore configStore = (ConfigStore) storeService;
        ConfigUpdateManager current = manager;
        Logger senderLogger = current.client.logger;
        String productId = current.productId;
        ConditionParams matchConditions = current.matchConditions;
        // The sender logs through the same client logger and uses the manager's conditions, so
        // requests carry the conditions the manager was created with.
        UpdateRequestSender sender = new UpdateRequestSender(httpClient, senderLogger, productId, matchConditions);
        // The key depends on whether the client reports a debug environment; see getSignatureKey.
        String signatureKey = manager.getSignatureKey();
        return new CloudConfigService(settings, logger, listener, httpClient, storage, configStore, sender, signatureKey, manager);
    }

    public ClientInitializer(ConfigUpdateManager manager) {
        super(0);
        this.manager = manager;
    }
}
