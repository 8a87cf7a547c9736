/*
 * Robolectric tests of AreaHostPlugin as the host provider of a CloudConfig client for product p8
 * in the test environment. Each client reads Hosts from the database config hosts. The setup
 * points the test environment's host at localhost:8999 through a system property. The tests show
 * that the plugin has no host before a client exists, and falls back to the test host when no row
 * matches. A client built offline gets its host once the network returns. A matching area-host row
 * gives the host, and the converter keeps a fallback host only when its name resolves.
 */
package app.config.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.config.dynamic.ParamAdapterHolder.QueryEquals;
import app.config.env.LoginChecker;
import app.config.net.HttpClient;
import app.config.net.HttpResponse;
import cloudconfig.db.DbConfig;
import cloudconfig.db.DbHelper;

import com.heytap.env.CheckUpdateServer;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AreaHostTest {

    /** Reads a config of area-host rows with a fallback host. */
    public interface Hosts {
        /**
         * Both arguments filter rows by equality on the named fields; find gives one match or
         * null.
         */
        AreaHostMatch find(@QueryEquals("countryCode") String country, @QueryEquals("areaHost") String areaHost);
    }

    private static final String TEST_URL = "http://localhost:8999";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test method, so each test starts with a plugin that has
     * no host.
     */
    private final AreaHostPlugin plugin = new AreaHostPlugin();

    @Before
    public void setUp() {
        System.setProperty("cloudconfig.test.url", TEST_URL);
    }

    @After
    public void tearDown() {
        System.clearProperty("cloudconfig.test.url");
        // Both properties are cleared so they cannot leak into other tests.
        System.clearProperty("cloudconfig.test.key");
    }

    private CloudConfig build() {
        // Default client: not logged in, and every request fails with IOException, so only local
        // data can set the host.
        return build(() -> false, request -> {
            throw new IOException("offline");
        });
    }

    private CloudConfig build(LoginChecker loginChecker, HttpClient requestClient) {
        CloudConfig.Builder builder = new CloudConfig.Builder();
        builder.setProductId("p8");
        builder.setApiEnv(CloudEnv.TEST);
        builder.setHostProvider(plugin);
        builder.setLoginChecker(loginChecker);
        builder.setRequestClient(requestClient);
        // Every service maps to config code hosts of type 1, a database config.
        builder.configParser(service -> new Pair<>("hosts", 1), Hosts.class);
        return builder.build(context);
    }

    @Test
    public void noHostBeforeSetUpThenTheTestEnvironmentWhenNoRowMatches() {
        assertEquals("", plugin.getCheckUpdateUrl());
        build();
        // With no rows and no network, the URL is the test host plus /v2/checkUpdate.
        assertEquals(TEST_URL + "/v2/checkUpdate", plugin.getCheckUpdateUrl());
    }

    @Test
    public void aClientBuiltOfflineGetsItsHostAndChecksForUpdatesOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // A null active network means the client is built offline.
        network.setActiveNetworkInfo(null);
        try (CheckUpdateServer server = new CheckUpdateServer(Files.createTempDirectory("catalog").toFile()).start()) {
            CountDownLatch checked = new CountDownLatch(1);
            // Logged-in client whose requests really reach the local server; the latch opens only
            // on a 200 reply to a checkUpdate request with a query.
            build(() -> true, request -> {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                int code = connection.getResponseCode();
                if (code == 200 && request.url.startsWith(server.getUrl() + "/v2/checkUpdate?")) {
                    checked.countDown();
                }
                return new HttpResponse(code, "", Collections.emptyMap(), connection.getInputStream().readAllBytes());
            });
            // Still offline, so the plugin has no host yet.
            assertEquals("", plugin.getCheckUpdateUrl());

            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The test itself calls onAvailable on each registered callback to announce the
            // network.
            for (ConnectivityManager.NetworkCallback callback : network.getNetworkCallbacks()) {
                callback.onAvailable(manager.getActiveNetwork());
            }

            // Waits up to 10 seconds for the update check; after it the plugin's URL points at the
            // local server.
            assertTrue(checked.await(10, TimeUnit.SECONDS));
            assertEquals(server.getUrl() + "/v2/checkUpdate", plugin.getCheckUpdateUrl());
        }
    }

    @Test
    public void theMatchingRowOfTheAreaHostConfigGivesTheHost() {
        CloudConfig client = build();
        // The id of the area-host config, as the host registered it.
        String id = client.getServiceManager().getRegisteredServices().get(ConfigTraceFunction.class).getFirst();
        // The version 1 database path of that config: with type 1, configPath gives p8_ plus the
        // id plus _1 in the databases folder.
        String path = client.getDataSourceManager().settings.configPath(id, 1, 1);
        // Opened by name only, which matches the name configPath chose.
        SQLiteDatabase db = new DbHelper(context, new DbConfig(new File(path).getName(), 1, CoreEntity.class)).open();
        // The IN domain carries a scheme and the CN domain does not.
        insert(db, "IN", "https://in.config.test", "IN");
        insert(db, "CN", "cn.config.test", "CN");
        db.close();

        // Reports the config as updated to version 1 at that path, the way a finished update
        // would.
        client.getDataSourceManager().stateListener.onConfigUpdated(1, id, 1, path);

        assertEquals("https://cn.config.test/v2/checkUpdate", plugin.getCheckUpdateUrl());
    }

    private static void insert(SQLiteDatabase db, String country, String domain, String region) {
        ContentValues values = new ContentValues();
        values.put("data1", country);
        values.put("data2", domain);
        values.put("data3", region);
        // Every row gets 0 in data4.
        values.put("data4", "0");
        db.insert("CoreEntity", null, values);
    }

    @Test
    public void theConverterKeepsAFallbackHostOnlyWhenItsNameResolves() {
        // The client is offline and has no rows, so find's results come from the converter's
        // fallback host.
        Hosts hosts = build().create(Hosts.class);

        AreaHostMatch kept = hosts.find("IN", "cc.localhost");
        // Country IN turns cc.localhost into cc-in.localhost, and the match carries 2 as its last
        // value.
        assertEquals(new AreaHostMatch("IN", "cc-in.localhost", "IN", 2), kept);
        // A host given as a URL: its name follows the scheme.
        assertEquals(new AreaHostMatch("IN", "https://cc-in.localhost", "IN", 2), hosts.find("IN", "https://cc.localhost"));

        // For country XX no host is kept, so find gives null.
        assertNull(hosts.find("XX", "cc.localhost"));
    }
}
