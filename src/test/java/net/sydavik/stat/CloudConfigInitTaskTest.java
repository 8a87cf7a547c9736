package net.sydavik.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.common.LogLevel;
import app.logging.Logger;

import com.heytap.nearx.http.detector.DetectListener;
import com.heytap.nearx.http.detector.NetworkDetectorManager;
import com.heytap.nearx.okhttp.extension.AppTraceConfig;
import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.okhttp.extension.IPv6Config;
import com.heytap.nearx.okhttp.extension.StatConfig;
import com.heytap.nearx.okhttp3.OkHttpClient;
import com.heytap.nearx.okhttp3.Request;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.TrackException;
import com.sun.net.httpserver.HttpServer;

import net.sydavik.cloud.CloudConfigEntry;
import net.sydavik.cloud.CloudConfigHolder;
import net.sydavik.cloud.CloudConfigRegistry;
import net.sydavik.common.RequestHandler;
import net.sydavik.env.ApiEnv;
import net.sydavik.ipv6.IPv6Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigInitTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Logger logger = new Logger(LogLevel.LEVEL_NONE);
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private HeyCenter center;

    @Before
    public void setUp() {
        center = new HeyCenter(app, new OkHttpClient(call -> new QuicEventListener(null, null, null)), logger);
        HeyCenter.registerService(RequestHandler.class, center);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private HeyConfig config(String productId, boolean netDetect, boolean collector, DetectListener listener) {
        return new HeyConfig(app, productId, "CN", "0", "1", ApiEnv.RELEASE, LogLevel.LEVEL_NONE,
                new IPv6Config(false), new AppTraceConfig(false), new StatConfig(100, null), netDetect, collector,
                listener);
    }

    private void run(HeyConfig config) {
        new CloudConfigInitTask(config, center, new IPv6Handler(), logger).run();
    }

    @Test
    public void productIdBuildsTheClientAddsTheHooksAndSubscribesItsHolderOnce() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("cloud_conf_product_id"));
            exchange.getResponseHeaders().add(ResponseHeaderInterceptor.HEADER_UPDATE, "p0,p1");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            run(config("p1", false, false, null));
            assertEquals(1, center.getRequestHeaderHooks().size());
            assertEquals(1, center.getResponseHeaderHooks().size());
            CloudConfigHolder holder = CloudConfigRegistry.INSTANCE.getCloudConfigHolder("p1");
            assertSame(holder, center.getComponent(CloudConfigHolder.class));
            assertTrue(holder.isRegistered());
            assertNull(center.getComponent(NetworkDetectorManager.class));
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

            center.doRequest(new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/api").build());
            assertEquals("/api p1", seen.get(0));

            List<CloudConfigEntry> kept = Collections.singletonList(new CloudConfigEntry("k", "v"));
            holder.setConfigs(kept);
            run(config("p1", false, false, null));
            assertSame(kept, holder.getConfigs());
            assertSame(holder, center.getComponent(CloudConfigHolder.class));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void blankProductIdBuildsNothing() {
        run(config(" ", false, false, null));
        assertTrue(center.getRequestHeaderHooks().isEmpty());
        assertTrue(center.getResponseHeaderHooks().isEmpty());
        assertNull(center.getComponent(CloudConfigHolder.class));
    }

    @Test
    public void detectorAndCollectorFollowTheirSwitches() {
        DetectListener listener = new DetectListener() {
        };
        run(config("p2", true, true, listener));
        NetworkDetectorManager manager = center.getComponent(NetworkDetectorManager.class);
        assertNotNull(manager);
        assertEquals("p2", manager.getProductId());
        assertSame(listener, center.getComponent(DetectListener.class));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TrackException.Handler);
        assertFalse(center.getRequestHeaderHooks().isEmpty());
    }
}
