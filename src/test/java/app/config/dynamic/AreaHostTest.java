package app.config.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.config.dynamic.ParamAdapterHolder.QueryEquals;
import app.config.env.LoginChecker;
import app.config.net.HttpClient;
import cloudconfig.db.DbConfig;
import cloudconfig.db.DbHelper;

import com.heytap.nearx.cloudconfig.bean.CoreEntity;

import java.io.File;
import java.io.IOException;

import kotlin.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AreaHostTest {

    /** Reads a config of area-host rows with a fallback host. */
    public interface Hosts {
        AreaHostMatch find(@QueryEquals("countryCode") String country, @QueryEquals("areaHost") String areaHost);
    }

    private static final String TEST_URL = "http://localhost:8999";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AreaHostPlugin plugin = new AreaHostPlugin();

    @Before
    public void setUp() {
        System.setProperty("cloudconfig.test.url", TEST_URL);
    }

    @After
    public void tearDown() {
        System.clearProperty("cloudconfig.test.url");
    }

    private CloudConfig build() {
        CloudConfig.Builder builder = new CloudConfig.Builder();
        builder.setProductId("p8");
        builder.setApiEnv(CloudEnv.TEST);
        builder.setHostProvider(plugin);
        builder.setLoginChecker((LoginChecker) () -> false);
        builder.setRequestClient((HttpClient) request -> {
            throw new IOException("offline");
        });
        builder.configParser(service -> new Pair<>("hosts", 1), Hosts.class);
        return builder.build(context);
    }

    @Test
    public void noHostBeforeSetUpThenTheTestEnvironmentWhenNoRowMatches() {
        assertEquals("", plugin.getCheckUpdateUrl());
        build();
        assertEquals(TEST_URL + "/v2/checkUpdate", plugin.getCheckUpdateUrl());
    }

    @Test
    public void theMatchingRowOfTheAreaHostConfigGivesTheHost() {
        CloudConfig client = build();
        // The id of the area-host config, as the host registered it.
        String id = client.getServiceManager().getRegisteredServices().get(ConfigTraceFunction.class).getFirst();
        String path = client.getDataSourceManager().settings.configPath(id, 1, 1);
        SQLiteDatabase db = new DbHelper(context, new DbConfig(new File(path).getName(), 1, CoreEntity.class)).open();
        insert(db, "IN", "https://in.config.test", "IN");
        insert(db, "CN", "cn.config.test", "CN");
        db.close();

        client.getDataSourceManager().stateListener.onConfigUpdated(1, id, 1, path);

        assertEquals("https://cn.config.test/v2/checkUpdate", plugin.getCheckUpdateUrl());
    }

    private static void insert(SQLiteDatabase db, String country, String domain, String region) {
        ContentValues values = new ContentValues();
        values.put("data1", country);
        values.put("data2", domain);
        values.put("data3", region);
        values.put("data4", "0");
        db.insert("CoreEntity", null, values);
    }

    @Test
    public void theConverterKeepsAFallbackHostOnlyWhenItsNameResolves() {
        Hosts hosts = build().create(Hosts.class);

        AreaHostMatch kept = hosts.find("IN", "cc.localhost");
        assertEquals(new AreaHostMatch("IN", "cc-in.localhost", "IN", 2), kept);

        assertNull(hosts.find("XX", "cc.localhost"));
    }
}
