/*
 * Checks a remote config service for newer versions of a set of config codes, then downloads,
 * unpacks and stores each changed item, or deletes and rejects items, reporting every outcome to
 * an UpdateStateListener. checkUpdate is the entry point: it returns at once and, on
 * ConfigScheduler.executor, builds one request per code with its local version, sends it through
 * UpdateRequestSender and passes the response to validateResponseItems and then
 * applyUpdateConfigs. checkingCodes stops the same code from being checked twice at once, while
 * networkTypes carries Wi-Fi and unknown-network failures from applyUpdateConfigs back to
 * checkUpdate. There, on failure, they set dirConfig.networkCondition and decide whether
 * retryPolicy records a failure.
 */
package cloudconfig.update;

import android.content.Context;

import app.config.dynamic.cloudconfig.ConfigEnvironment;
import app.config.dynamic.cloudconfig.core.ConfigStorage;
import app.config.dynamic.cloudconfig.core.UpdateStateListener;
import app.config.dynamic.cloudconfig.model.ConfigItemFile;
import app.config.dynamic.cloudconfig.retry.ConfigStore;
import app.config.dynamic.cloudconfig.schedule.ConfigScheduler;
import app.config.dynamic.task.ConfigUpdateTask;
import app.config.dynamic.cloudconfig.update.task.ConfigParseTask;
import app.config.dynamic.cloudconfig.update.task.DownloadResult;
import app.config.dynamic.cloudconfig.update.task.DownloadTask;
import app.config.dynamic.cloudconfig.update.task.ManifestTask;
import app.config.dynamic.cloudconfig.update.task.UnzipTask;
import app.config.net.HttpClient;
import app.logging.Logger;
import base.common.util.ext.ValueUtils;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CloudConfigService {
    /**
     * Reads local versions, builds file paths, deletes files and holds the preferences,
     * networkCondition, retryOnWifi and product version that checkUpdate reads and persists.
     */
    public final SettingsStore dirConfig;
    public final HttpClient httpClient;
    /**
     * Supplies the retry count for each download, records a failure with the current time as a
     * string, and is reset after a fully successful update.
     */
    public final ConfigStore retryPolicy;
    /**
     * Sends the check request built in checkUpdate and returns the parsed response.
     */
    public final UpdateRequestSender configRequester;
    /**
     * Passed unchanged to every DownloadTask.
     */
    public final String signatureKey;
    public final Logger logger;
    public final UpdateStateListener stateListener;
    /**
     * Its host is read twice: once to decide whether a check can start at all, and again when the
     * request is sent.
     */
    public final ConfigStorage areaHost;
    /**
     * Creates the per-item ConfigUpdateTask, receives download statistics as custom events and
     * handles exceptions thrown during a check.
     */
    public final ConfigDataSource dataSource;
    /**
     * Each code whose download starts is appended under pendingLock; nothing here reads or removes
     * entries.
     */
    public final List<String> pendingCodes;
    // guards pendingCodes
    public final byte[] pendingLock;
    /**
     * Codes whose check request is in flight. Entries are added inside a synchronized block and
     * removed once the response arrives or the request throws, so a second checkUpdate for the
     * same code skips it meanwhile.
     */
    public final CopyOnWriteArraySet<String> checkingCodes;

    // network conditions of failed downloads: 1 = Wi-Fi only, 0 = unknown network
    public final List<Integer> networkTypes;


    /**
     * Stores the collaborators and creates empty shared state; nothing is sent or scheduled until
     * checkUpdate is called.
     */
    public CloudConfigService(@NotNull SettingsStore dirConfig, @NotNull Logger logger, @NotNull UpdateStateListener stateListener, @NotNull HttpClient httpClient, @NotNull ConfigStorage areaHost, @NotNull ConfigStore retryPolicy, @NotNull UpdateRequestSender configRequester, @NotNull String signatureKey, @NotNull ConfigDataSource dataSource) {

        this.dirConfig = dirConfig;
        this.logger = logger;
        this.stateListener = stateListener;
        this.httpClient = httpClient;
        this.areaHost = areaHost;
        this.retryPolicy = retryPolicy;
        this.configRequester = configRequester;
        this.signatureKey = signatureKey;
        this.dataSource = dataSource;
        this.pendingCodes = new ArrayList();

        // A zero-length array used only as a monitor object for the synchronized block around
        // pendingCodes.
        this.pendingLock = new byte[0];
        this.checkingCodes = new CopyOnWriteArraySet();
        this.networkTypes = new CopyOnWriteArrayList();
    }

    // returns false if any of the started downloads did not succeed
    public final boolean applyUpdateConfigs(Context context, List<UpdateConfigItem> list) {
        // A one-element array acts as a mutable flag that is combined with each download result by
        // &=, so a single failure keeps the method's result false.
        final boolean[] allDownloaded = new boolean[]{true};

        Iterator<UpdateConfigItem> itemIterator = list.iterator();

        while (itemIterator.hasNext()) {
            UpdateConfigItem item = itemIterator.next();
            Integer version = item.getVersion();
            int responseVersion;
            // A missing version counts as 0, which takes the branch for configs stopped on the
            // server.
            if (version != null) {
                responseVersion = version.intValue();
            } else {
                responseVersion = 0;
            }

            String configCode = item.getConfig_code();
            if (configCode == null) {
                // A null config code throws a NullPointerException here, before any listener call
                // for this item.
                Intrinsics.throwNpe();
            }
            int localVersion = this.getConfigVersion(configCode);
            // Positive versions are compared with the local one. For example, local 5 and remote 5
            // reports the item as existing with code -5. Local 3 and remote 5 downloads it. Local
            // 5 and remote 3 reports it as existing unless its type is 3, which is reported as
            // disabled (-8) with the local version 5.
            if (responseVersion > 0) {
                if (localVersion == responseVersion) {
                    this.notifyConfigExists(item);
                } else if (localVersion > responseVersion) {
                    Integer itemType = item.getType();
                    if (itemType == null || itemType.intValue() != 3) {
                        this.notifyConfigExists(item);
                    } else {
                        this.notifyConfigDisabled(item, localVersion);
                    }
                } else {
                    this.logDebug("start download ConfigItem: " + item, "Down[" + item.getConfig_code() + ']');
                    Integer startType = item.getType();
                    if (startType == null) {
                        Intrinsics.throwNpe();
                    }

                    int configType = startType.intValue();
                    String startCode = item.getConfig_code();
                    if (startCode == null) {
                        Intrinsics.throwNpe();
                    }

                    // The listener learns of the new version before the download starts, so it
                    // hears about it even if the download later fails.
                    this.stateListener.onConfigNewVersion(configType, startCode, responseVersion);
                    synchronized (this.pendingLock) {
                        String pendingCode = item.getConfig_code();
                        if (pendingCode == null) {
                            Intrinsics.throwNpe();
                        }
                        this.pendingCodes.add(pendingCode);
                    }

                    // The network type is sampled once here for the Wi-Fi check; after a failure
                    // it is sampled again in the finally block.
                    final String networkType = ConfigEnvironment.DeviceInfoProvider.INSTANCE.getNetworkType(context);
                    final ConfigUpdateTask configUpdateTask;


                    // One task per item collects errorCode, errorMessage and the statistics sent
                    // in the finally block.
                    configUpdateTask = this.dataSource.createUpdateTask(item);
                    String tag = "Down[" + item.getConfig_code() + ']';
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("检查网络状态: 当前为「");
                    Integer downloadUnderWifi = item.getDownload_under_wifi();
                    String networkTypeConfig = (downloadUnderWifi == null || downloadUnderWifi.intValue() != 1) ? "有网络均可下载" : "仅Wifi下载";
                    stringBuilder.append(networkTypeConfig).append('」');
                    this.logDebug(stringBuilder.toString(), tag);
                    boolean downloaded;
                    Integer wifiOnly = item.getDownload_under_wifi();
                    Integer wifiOnlyCheck = item.getDownload_under_wifi();
                    // Both reads return the same field, so this branch runs when the item is
                    // marked download-under-Wi-Fi (1) and the current network type is not "WIFI".
                    // The download is then skipped with error -12, and 1 is recorded so
                    // checkUpdate sets networkCondition to 1.
                    if (wifiOnly != null && wifiOnly.intValue() == 1
                            && (wifiOnlyCheck == null || wifiOnlyCheck.intValue() != 1 || !Intrinsics.areEqual(networkType, "WIFI"))) {
                        this.networkTypes.add(1);
                        configUpdateTask.errorCode = -12;
                        Integer mismatchType = item.getType();
                        if (mismatchType == null) {
                            Intrinsics.throwNpe();
                        }

                        int mismatchConfigType = mismatchType.intValue();
                        String mismatchCode = item.getConfig_code();
                        if (mismatchCode == null) {
                            Intrinsics.throwNpe();
                        }

                        int errorCode = configUpdateTask.errorCode;
                        String mismatchMessage = "当前设备网络类型 [" + networkType + "] 与下载配置项：" + item.getConfig_code() + " 设置网络类型 [WIFI]" + " 不匹配 ,请检查当前设置网络...";
                        this.stateListener.onConfigLoadingFailed(mismatchConfigType, mismatchCode, errorCode, new IllegalStateException(mismatchMessage));
                        downloaded = false;
                    } else {
                        try {
                            // The retry count is read fresh for each item and handed to the
                            // DownloadTask, whose lazily created downloader performs the transfer.
                            int numberRetries = this.retryPolicy.retryCount();
                            DownloadResult data = new DownloadTask(this.dirConfig, this.httpClient, configUpdateTask, item, this.signatureKey, numberRetries).downloader.getValue().download();
                            if (data.success) {
                                ConfigItemFile checkedFile = data.configInfo;
                                this.logDebug("配置项 [" + (checkedFile != null ? checkedFile.configCode : null) + "]下载校验成功，文件目录为: " + data.filePath, tag);
                                Integer downloadedType = item.getType();
                                // The item type picks the post-processing step. Type 2 goes to
                                // UnzipTask, 1 to ConfigParseTask and 3 to ManifestTask. Any other
                                // type is only logged and processed by none of them.
                                if (downloadedType != null && downloadedType.intValue() == 2) {
                                    ConfigItemFile unzipFile = data.configInfo;
                                    this.logDebug("解压配置项[" + (unzipFile != null ? unzipFile.configCode : null) + "] 并存放至文件目录", tag);
                                    new UnzipTask(this.dirConfig, data, configUpdateTask).processor.getValue().process();
                                } else if (downloadedType != null && downloadedType.intValue() == 1) {
                                    ConfigItemFile databaseFile = data.configInfo;
                                    this.logDebug("解压配置项[" + (databaseFile != null ? databaseFile.configCode : null) + "] 并存放至 数据库", tag);
                                    new ConfigParseTask(this.dirConfig, data, configUpdateTask).processor.getValue().process();
                                } else if (downloadedType != null && downloadedType.intValue() == 3) {
                                    ConfigItemFile pluginFile = data.configInfo;
                                    this.logDebug("解压配置项[" + (pluginFile != null ? pluginFile.configCode : null) + "] 存放至插件包目录", tag);
                                    new ManifestTask(this.dirConfig, data, configUpdateTask).processor.getValue().process();
                                } else {
                                    ConfigItemFile unknownFile = data.configInfo;
                                    this.logDebug("未知的配置项" + (unknownFile != null ? unknownFile.configCode : null) + "]，解压失败", tag);
                                }
                            } else {
                                ConfigItemFile failedFile = data.configInfo;
                                this.logDebug("配置项 [" + (failedFile != null ? failedFile.configCode : null) + "] 下载失败...", tag);
                            }
                            // Success is taken from the task's own state after processing, not
                            // from data.success alone, so a failed unzip or parse also counts as a
                            // failed download.
                            downloaded = configUpdateTask.isSuccess();
                        } catch (Throwable e) {
                            // Any throwable from downloading or processing is stored on the task
                            // and turns into a false result instead of leaving the loop.
                            configUpdateTask.onException(e);
                            downloaded = false;
                        } finally {
                            if (!configUpdateTask.isSuccess()) {
                                Integer failedType = item.getType();
                                if (failedType == null) {
                                    Intrinsics.throwNpe();
                                }

                                int failedConfigType = failedType.intValue();
                                String failedCode = item.getConfig_code();
                                if (failedCode == null) {
                                    Intrinsics.throwNpe();
                                }
                                int errorCode = configUpdateTask.errorCode;
                                String failureMessage = "下载失败异常配置项：" + item.getConfig_code() + ", 错误信息 ：message-> " + configUpdateTask.errorMessage;
                                this.stateListener.onConfigLoadingFailed(failedConfigType, failedCode, errorCode, new IllegalStateException(failureMessage));
                                String currentNetwork = ConfigEnvironment.DeviceInfoProvider.INSTANCE.getNetworkType(context);
                                String logCode = item.getConfig_code();
                                if (logCode == null) {
                                    Intrinsics.throwNpe();
                                }
                                this.logDebug("cloudConfig:[" + logCode + "].... 下载失败了,当前网络状态：" + currentNetwork, tag);
                                // After a failure, 0 is recorded for an "UNKNOWN" network and 1
                                // for a Wi-Fi-only item that failed while on "WIFI". Failures on
                                // other network types add nothing, which later leads checkUpdate
                                // to networkCondition 0.
                                if (Intrinsics.areEqual(currentNetwork, "UNKNOWN")) {
                                    this.networkTypes.add(0);
                                }
                                if (Intrinsics.areEqual(currentNetwork, "WIFI")) {
                                    Integer failedWifiOnly = item.getDownload_under_wifi();
                                    if (failedWifiOnly != null && failedWifiOnly.intValue() == 1) {
                                        this.networkTypes.add(1);
                                    }
                                }
                            }
                            Map<String, String> statMap = configUpdateTask.toStatMap(context);
                            if (statMap != null) {
                                this.dataSource.recordCustomEvent(context, "10010", "10011", statMap);
                            }
                        }
                    }
                    // Only this download branch changes the result; items reported as existing,
                    // disabled, deleted or invalid leave it true.
                    allDownloaded[0] &= downloaded;
                }
            } else if (responseVersion == -1) {
                Integer itemType = item.getType();
                if (itemType == null || itemType.intValue() != 3) {
                    String moduleCode = item.getConfig_code();
                    if (moduleCode == null) {
                        Intrinsics.throwNpe();
                    }

                    SettingsStore store = this.dirConfig;
                    int moduleVersion = this.getConfigVersion(moduleCode);
                    Integer pathType = item.getType();
                    if (pathType == null) {
                        Intrinsics.throwNpe();
                    }
                    File file = new File(ValueUtils.getConfigPath(store, moduleCode, moduleVersion, pathType, null, 8, null));
                    if (file.exists()) {
                        Integer deleteType = item.getType();
                        if (deleteType == null) {
                            Intrinsics.throwNpe();
                        }
                        this.dirConfig.deleteConfigFile(moduleCode, deleteType, file);
                        this.logDebug("start delete local ConfigItem: " + file, "Clean");


                        Integer clearedType = item.getType();
                        if (clearedType == null) {
                            Intrinsics.throwNpe();
                        }


                        int configType = clearedType.intValue();
                        String clearedCode = item.getConfig_code();
                        if (clearedCode == null) {
                            Intrinsics.throwNpe();
                        }

                        String path = file.getPath();
                        this.stateListener.onConfigUpdated(configType, clearedCode, responseVersion, path);
                    } else {
                        this.logDebug("unavailable module was found " + moduleCode, "Clean");
                        notifyConfigDisabled(item, responseVersion);
                    }
                } else {
                    this.notifyConfigDisabled(item, localVersion);
                }
            } else if (responseVersion == -2) {
                String invalidCode = item.getConfig_code();
                if (invalidCode == null) {
                    Intrinsics.throwNpe();
                }
                this.notifyInvalidConfigCode(invalidCode, item.getType());
            } else if (responseVersion == 0) {
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("后台已停用配置，配置项code [");
                String stoppedCode = item.getConfig_code();
                if (stoppedCode == null) {
                    Intrinsics.throwNpe();
                }

                String msg = messageBuilder.append(stoppedCode).append("]，请检查对应配置项是否正确！！").toString();
                Logger.warn(this.logger, "DataSource", msg, null, null, 12);

                Integer stoppedType = item.getType();

                int configType = stoppedType != null ? stoppedType.intValue() : 0;

                String failedCode = item.getConfig_code();
                if (failedCode == null) {
                    Intrinsics.throwNpe();
                }

                this.stateListener.onConfigLoadingFailed(configType, failedCode, -3, new IllegalArgumentException(msg));
            }
        }
        // True when no download was attempted or every attempted download succeeded.
        return allDownloaded[0];
    }

    public final int getConfigVersion(@NotNull String configCode) {
        // Reads the locally stored version for the code from dirConfig; checkUpdate compares the
        // same value against the server's version.
        return SettingsStore.getVersion$default(this.dirConfig, configCode, 0, 2);
    }

    /**
     * Reports, with error -5, an item whose local version is equal to or newer than the remote
     * one. A null type or code throws a NullPointerException before the listener is called.
     */
    public final void notifyConfigExists(UpdateConfigItem updateConfigItem) {
        Integer itemType = updateConfigItem.getType();
        if (itemType == null) {
            Intrinsics.throwNpe();
        }

        int configType = itemType;
        String configCode = updateConfigItem.getConfig_code();
        if (configCode == null) {
            Intrinsics.throwNpe();
        }

        stateListener.onConfigLoadingFailed(configType, configCode, -5, new IllegalArgumentException("配置项已存在。"));


    }

    /**
     * Reports the item with error -8 and a message that includes the given version. Callers pass
     * the local version, or -1 when a file to delete was missing.
     */
    public final void notifyConfigDisabled(UpdateConfigItem updateConfigItem, int remoteVersion) {


        String prefix = "后台已删除停用配置，配置项code [";
        String configCode = updateConfigItem.getConfig_code();
        if (configCode == null) {
            Intrinsics.throwNpe();
        }

        String warnMsg = prefix + configCode + "]，配置项Version [" + remoteVersion + "]，请检查对应配置项是否正确！！";
        Integer itemType = updateConfigItem.getType();
        if (itemType == null) {
            Intrinsics.throwNpe();
        }

        int configType = itemType;
        String failedCode = updateConfigItem.getConfig_code();
        if (failedCode == null) {
            Intrinsics.throwNpe();
        }

        stateListener.onConfigLoadingFailed(configType, failedCode, -8, new IllegalArgumentException(warnMsg));
    }

    /**
     * Turns any message into a string with String.valueOf, so a null message is logged as "null".
     */
    public final void logDebug(@NotNull Object message, String tag) {
        Logger.debug(this.logger, tag, String.valueOf(message), null, null, 12);
    }

    /**
     * Logs a warning and reports error -2. A null type is sent as 0, while a null code throws a
     * NullPointerException after the warning has been logged.
     */
    public final void notifyInvalidConfigCode(String configCode, Integer type) {
        String msg = "非法的产品id 或 配置项code [" + configCode + "]，请检查配置后台对应配置项是否正确！！";


        Logger.warn(this.logger, "DataSource", msg, null, null, 12);

        int configType = type != null ? type.intValue() : 0;
        if (configCode == null) {
            Intrinsics.throwNpe();
        }
        Throwable exception = new IllegalArgumentException(msg);


        stateListener.onConfigLoadingFailed(configType, configCode, -2, exception);
    }

    /**
     * Confirms that every requested code appears in the response. For example, requests [a, b] and
     * response codes [a] report b with error -11 and type 0, then return false. Only the first
     * missing code is reported. A null or empty item list passes without any check, and a null
     * code in the response throws a NullPointerException.
     */
    public final boolean validateResponseItems(List<CheckUpdateConfigItem> configItems, final CheckUpdateConfigResponse checkResponse) {
        ArrayList<String> responseConfigCodes = new ArrayList<>();
        Collection<UpdateConfigItem> itemList = checkResponse.getItem_list();
        if (itemList != null && !itemList.isEmpty()) {
            Iterator<UpdateConfigItem> responseIterator = checkResponse.getItem_list().iterator();

            while (responseIterator.hasNext()) {
                String responseCode = responseIterator.next().getConfig_code();
                if (responseCode == null) {
                    Intrinsics.throwNpe();
                }

                responseConfigCodes.add(responseCode);
            }

            for (CheckUpdateConfigItem requestItem : configItems) {
                if (!responseConfigCodes.contains(requestItem.getConfig_code())) {
                    String requestCode = requestItem.getConfig_code();
                    if (requestCode == null) {
                        Intrinsics.throwNpe();
                    }

                    stateListener.onConfigLoadingFailed(0, requestCode, -11, new IllegalStateException("response config_code:" + responseConfigCodes + " no match request config_code:" + requestItem.getConfig_code() + ", response data:" + checkResponse.getItem_list()));
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Records one retry failure for the whole batch, then reports each requested code with error
     * -101 and type 0.
     */
    public final void notifyCheckFailed(List<CheckUpdateConfigItem> configItems) {
        this.retryPolicy.recordFailure(String.valueOf(System.currentTimeMillis()));


        for (CheckUpdateConfigItem item : configItems) {
            String configCode = item.getConfig_code();
            if (configCode == null) {
                Intrinsics.throwNpe();
            }
            Throwable exception = new IllegalStateException("配置项 ：" + item.getConfig_code() + " 请求检查更新出错.....");
            stateListener.onConfigLoadingFailed(0, configCode, -101, exception);
        }
    }

    /**
     * Returns false without scheduling anything when the host is null or empty, telling the
     * listener the current network type. Otherwise it returns true as soon as the check is queued,
     * whatever its outcome.
     */
    public final boolean checkUpdate(@NotNull final Context context, @NotNull final List<String> codes) {
        String host = this.areaHost.getHost();
        if (host == null || host.length() == 0) {
            this.stateListener.onCheckSkipped(ConfigEnvironment.DeviceInfoProvider.INSTANCE.getNetworkType(context));
            return false;
        }

        ConfigScheduler.executor.execute(new Runnable() {

            @Override
            public final void run() {
                // Null and empty codes are dropped before any request is built.
                ArrayList<String> validCodes = new ArrayList<>();
                Iterator<String> codeIterator = codes.iterator();

                while (codeIterator.hasNext()) {
                    String code = codeIterator.next();
                    if (!(code == null || code.length() == 0)) {
                        validCodes.add(code);
                    }
                }

                // The value from ValueUtils.collectionSizeOrDefault only sets the initial
                // capacity. The list is then filled with one request per valid code, each carrying
                // its local version.
                ArrayList<CheckUpdateConfigItem> detectConfigs = new ArrayList<>(ValueUtils.collectionSizeOrDefault(validCodes, 10));
                for (String code : validCodes) {
                    detectConfigs.add(new CheckUpdateConfigItem(code, Integer.valueOf(SettingsStore.getVersion$default(dirConfig, code, 0, 2)), null, 4, null));
                }

                // Reassigned inside the lock. If an exception is thrown before that point, the
                // catch block iterates an empty list and releases nothing.
                ArrayList<CheckUpdateConfigItem> effectiveRequests = new ArrayList<>();
                try {
                    // Filtering and marking happen under one lock, so two concurrent checks cannot
                    // both claim the same code. If every code is already in flight, run returns
                    // without sending a request.
                    synchronized (checkingCodes) {
                        effectiveRequests = new ArrayList<>();
                        for (CheckUpdateConfigItem detectUpdateConfigRequest : detectConfigs) {
                            if (!checkingCodes.contains(detectUpdateConfigRequest.getConfig_code())) {
                                effectiveRequests.add(detectUpdateConfigRequest);
                            }
                        }

                        if (effectiveRequests.isEmpty()) {
                            return;
                        }

                        ArrayList<String> codeList = new ArrayList<>(ValueUtils.collectionSizeOrDefault(effectiveRequests, 10));
                        for (CheckUpdateConfigItem item : effectiveRequests) {
                            String code = item.getConfig_code();
                            stateListener.onConfigVersionChecking(String.valueOf(code));
                            codeList.add(code);
                        }

                        checkingCodes.addAll(codeList);
                    }

                    logDebug("will checking " + effectiveRequests, "Request");
                    // The third argument is the "ConditionsDimen" preference, defaulting to 0.
                    CheckUpdateConfigResponse effectiveResponse = configRequester.requestUpdate(areaHost.getHost(), effectiveRequests, dirConfig.getPreferences().getInt("ConditionsDimen", 0));

                    ArrayList<String> codeList = new ArrayList<>(ValueUtils.collectionSizeOrDefault(effectiveRequests, 10));
                    for (CheckUpdateConfigItem item : effectiveRequests) {
                        codeList.add(item.getConfig_code());
                    }

                    // Codes are released right after the response arrives, before validation, so
                    // later checks can ask for them again even if this response is rejected.
                    checkingCodes.removeAll(codeList);

                    // A response that leaves out a requested code is dropped after
                    // validateResponseItems reports it; no update is applied.
                    if (validateResponseItems(effectiveRequests, effectiveResponse)) {
                        Integer errorCode = effectiveResponse.getError_code();
                        // Any error code other than 200, including a missing one, counts as a
                        // failed check for every requested code.
                        if (errorCode == null || errorCode.intValue() != 200) {
                            logDebug("request failed, errorCode is " + effectiveResponse.getError_code() + ". please check network , request params or server response", "Request");
                            notifyCheckFailed(effectiveRequests);
                            return;
                        }

                        Collection<UpdateConfigItem> itemList = effectiveResponse.getItem_list();
                        if (itemList != null && !itemList.isEmpty()) {
                            // Updates are applied only when the product max version is present and
                            // positive. Otherwise control falls to the invalid-item handling
                            // below.
                            if (effectiveResponse.getProduct_max_version() != null) {
                                Integer maxVersion = effectiveResponse.getProduct_max_version();
                                if (maxVersion == null) {
                                    Intrinsics.throwNpe();
                                }
                                if (maxVersion.intValue() > 0) {
                                    // When every download succeeds, the new product version is
                                    // stored, networkCondition is reset to -1 and the retry policy
                                    // is cleared.
                                    if (applyUpdateConfigs(context, effectiveResponse.getItem_list())) {
                                        Integer newMaxVersion = effectiveResponse.getProduct_max_version();
                                        if (newMaxVersion == null) {
                                            Intrinsics.throwNpe();
                                        }
                                        dirConfig.updateProductVersion(newMaxVersion);
                                        dirConfig.networkCondition = -1;
                                        retryPolicy.reset();
                                    } else {
                                        // On failure, networkCondition becomes 1 if any
                                        // Wi-Fi-related failure was recorded, else 0. The list is
                                        // then cleared for the next check.
                                        if (networkTypes.contains(1)) {
                                            dirConfig.networkCondition = 1;
                                        } else {
                                            dirConfig.networkCondition = 0;
                                        }
                                        networkTypes.clear();
                                        // A failure is recorded unless the condition is Wi-Fi (1)
                                        // and retryOnWifi is set; in that case the retry policy is
                                        // left untouched.
                                        if (dirConfig.networkCondition != 1 || !dirConfig.retryOnWifi) {
                                            retryPolicy.recordFailure(String.valueOf(System.currentTimeMillis()));
                                        }
                                    }
                                    // The changed networkCondition and product version are
                                    // persisted on both the success and failure paths.
                                    dirConfig.persist();
                                    return;
                                }
                            }

                            // Items with a version of 0 or less are reported as invalid codes. An
                            // item with a null version throws a NullPointerException, which the
                            // catch below handles.
                            logDebug("unavailable checkUpdate Request, maxVersion is 0", "Request");
                            ArrayList<UpdateConfigItem> invalidItems = new ArrayList<>();

                            for (UpdateConfigItem responseItem : effectiveResponse.getItem_list()) {
                                Integer version = responseItem.getVersion();
                                if (version == null) {
                                    Intrinsics.throwNpe();
                                }

                                if (version.intValue() <= 0) {
                                    invalidItems.add(responseItem);
                                }
                            }

                            for (UpdateConfigItem invalidItem : invalidItems) {
                                String code = invalidItem.getConfig_code();
                                if (code == null) {
                                    Intrinsics.throwNpe();
                                }

                                notifyInvalidConfigCode(code, invalidItem.getType());
                            }

                            return;
                        }

                        // An empty update list is still reported to the listener as a failed
                        // check, but a positive product max version is stored so the local product
                        // version stays current.
                        logDebug("config update list is empty, need not to pull new configs", "Request");
                        notifyCheckFailed(effectiveRequests);
                        Integer maxVersion = effectiveResponse.getProduct_max_version();
                        if (maxVersion != null) {
                            int productMaxVersion = maxVersion.intValue();
                            if (productMaxVersion > 0) {
                                dirConfig.updateProductVersion(productMaxVersion);
                            }
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    logDebug("checkUpdateRequest failed, reason is " + e, "Request");
                    // A failed request releases its codes, so a later check asks for them again.
                    for (CheckUpdateConfigItem item : effectiveRequests) {
                        checkingCodes.remove(item.getConfig_code());
                    }
                    // A null exception message is passed on as an empty string.
                    String message = e.getMessage();
                    dataSource.handleException(message == null ? "" : message, e);
                }
            }
        });

        return true;
    }

}
