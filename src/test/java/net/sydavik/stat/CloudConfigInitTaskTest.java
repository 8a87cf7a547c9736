package net.sydavik.stat;

import static org.junit.Assert.assertEquals;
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
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        center = new HeyCenter(app, new OkHttpClient(call -> { paths.add(call.request().url.encodedPath()); return new QuicEventListener(null, null, null); }), logger);
        HeyCenter.registerService(RequestHandler.class, center);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private HeyConfig config(String productId, boolean netDetect, boolean collector, DetectListener listener) {
        return new HeyConfig(app, productId, "CN", "0", "1", ApiEnv.TEST, LogLevel.LEVEL_NONE,
                new IPv6Config(false), new AppTraceConfig(false), new StatConfig(100, null), netDetect, collector,
                listener);
    }

    private void run(HeyConfig config) {
        new CloudConfigInitTask(config, center, new IPv6Handler(), logger).run();
    }

    private void awaitUpdateCheckAfter(int index) throws InterruptedException {
        for (int i = 0; i < 100 && !paths.subList(index, paths.size()).contains("/v2/checkUpdate"); i++) {
            Thread.sleep(50);
        }
        assertTrue(paths.toString(), paths.subList(index, paths.size()).contains("/v2/checkUpdate"));
    }

    @Test
    public void productIdBuildsTheClientAddsTheHooksAndSubscribesItsHolderOnce() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("cloud_conf_product_id"));
            if (exchange.getRequestURI().getPath().equals("/api")) {
                exchange.getResponseHeaders().add(ResponseHeaderInterceptor.HEADER_UPDATE, "p0,p1");
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("cloudconfig.test.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            DetectListener listener = new DetectListener() {
            };
            run(config("p1", true, false, listener));
            assertEquals(1, center.getRequestHeaderHooks().size());
            assertEquals(1, center.getResponseHeaderHooks().size());
            CloudConfigHolder holder = CloudConfigRegistry.INSTANCE.getCloudConfigHolder("p1");
            assertSame(holder, center.getComponent(CloudConfigHolder.class));
            assertTrue(holder.isRegistered());
            assertEquals(Collections.emptyList(), holder.getConfigs());
            NetworkDetectorManager manager = center.getComponent(NetworkDetectorManager.class);
            assertEquals("p1", manager.getProductId());
            assertSame(listener, center.getComponent(DetectListener.class));
            // The build's update check goes to the test server through the centre's client.
            awaitUpdateCheckAfter(0);
            for (int size = -1; size != paths.size(); Thread.sleep(1000)) {
                size = paths.size();
            }

            // Past the client's gap between checks, a response naming p1 asks for the next check.
            manager.getCloudConfig().setLastUpdateTime(0);
            int before = paths.size();
            center.doRequest(new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/api").build());
            assertTrue(seen.contains("/api p1"));
            awaitUpdateCheckAfter(before + 1);

            List<CloudConfigEntry> kept = Collections.singletonList(new CloudConfigEntry("k", "v"));
            holder.setConfigs(kept);
            run(config("p1", false, false, null));
            assertSame(kept, holder.getConfigs());
            assertSame(holder, center.getComponent(CloudConfigHolder.class));
        } finally {
            System.clearProperty("cloudconfig.test.url");
            server.stop(0);
        }
    }

    @Test
    public void blankProductIdBuildsNothingAndTheDetectorFailsQuietly() {
        run(config(" ", true, false, null));
        assertTrue(center.getRequestHeaderHooks().isEmpty());
        assertTrue(center.getResponseHeaderHooks().isEmpty());
        assertNull(center.getComponent(CloudConfigHolder.class));
        assertNull(center.getComponent(NetworkDetectorManager.class));
    }

    @Test
    public void collectorDetectorAndIpv6FollowTheirSwitches() {
        run(config("p2", false, false, null));
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        assertNull(center.getComponent(IPv6Handler.class));
        run(config("p2", false, true, null));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TrackException.Handler);
        assertNull(center.getComponent(NetworkDetectorManager.class));

        IPv6Handler ipv6 = new IPv6Handler();
        new CloudConfigInitTask(new HeyConfig(app, "p3", "CN", "0", "1", ApiEnv.PRE, LogLevel.LEVEL_NONE,
                new IPv6Config(true), new AppTraceConfig(true), new StatConfig(100, null), false, false, null),
                center, ipv6, logger).run();
        assertSame(ipv6, center.getComponent(IPv6Handler.class));
        assertEquals(Collections.emptyList(), ipv6.getConfigs());
    }
}
