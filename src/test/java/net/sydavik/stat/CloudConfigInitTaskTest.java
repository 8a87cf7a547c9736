/*
 * Tests that CloudConfigInitTask wires a HeyCenter as its HeyConfig asks. With a non-blank product
 * id it adds one request-header hook and one response-header hook, registers a CloudConfigHolder
 * and a NetworkDetectorManager as components, and fetches configs from a local check-update
 * server. With a blank id it adds none of these. The centre's client records every request path in
 * paths, and the stat callback records each report's configId in stats, so the tests can see which
 * calls the task made. setUp builds a fresh centre for each test, and tearDown restores the
 * uncaught-exception handler that the collector switch replaces.
 */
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
import com.heytap.env.CheckUpdateServer;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.okhttp3.Response;
import com.squareup.wire.ProtoWriter;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigInitTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Logger logger = new Logger(LogLevel.LEVEL_NONE);
    /**
     * Captured when the test object is built, before any task runs, so tests can compare against
     * it and tearDown can put it back.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private HeyCenter center;
    /**
     * Both lists are written from the threads that run calls while the test thread polls them, so
     * they use copy-on-write lists.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final List<String> stats = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The listener factory records each call's encoded path before returning a
        // QuicEventListener with null delegate, dispatcher and helper; paths is how the tests see
        // the update check and the download.
        center = new HeyCenter(app, new OkHttpClient(call -> { paths.add(call.request().url.encodedPath()); return new QuicEventListener(null, null, null); }), logger);
        HeyCenter.registerService(RequestHandler.class, center);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * IPv6 and app trace are off here. The stat callback keeps only the configId value of each
     * report.
     */
    private HeyConfig config(String productId, boolean netDetect, boolean collector, DetectListener listener) {
        return new HeyConfig(app, productId, "CN", "0", "1", ApiEnv.TEST, LogLevel.LEVEL_NONE,
                new IPv6Config(false), new AppTraceConfig(false),
                new StatConfig(100, (code, category, id, values) -> stats.add(values.get("configId"))), netDetect, collector,
                listener);
    }

    /**
     * run() is called directly, so component and hook assertions can follow at once; work the task
     * starts on other threads still has to be polled for.
     */
    private void run(HeyConfig config) {
        new CloudConfigInitTask(config, center, new IPv6Handler(), logger).run();
    }

    /** A database config for the test server: one CoreEntity record (tag 1), zipped. */
    private static void publish(File catalog, String code, String key, String value) throws IOException {
        File dir = new File(catalog, code);
        assertTrue(dir.mkdirs());
        // Type 1 marks a database config, and version 1 is positive, so the server signs it and
        // serves it at /files/<code>/1.
        Files.write(new File(dir, "type").toPath(), "1".getBytes());
        Files.write(new File(dir, "version").toPath(), "1".getBytes());
        Buffer rows = new Buffer();
        // Writes one CoreEntity as field 1 with the key and value set and every other field null.
        CoreEntity.ADAPTER.encodeWithTag(new ProtoWriter(rows), 1, new CoreEntity(null, key, value, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, ByteString.EMPTY));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The payload is a zip holding a single entry, rows, with the encoded record.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("rows"));
            out.write(rows.readByteArray());
        }
        Files.write(new File(dir, "payload").toPath(), zip.toByteArray());
    }

    @Test
    public void productIdBuildsTheClientAddsTheHooksAndSubscribesItsHolderOnce() throws Exception {
        File catalog = Files.createTempDirectory("catalog").toFile();
        publish(catalog, "http_center_config", "k", "v");
        // start() publishes the server's URL and public key as the cloudconfig.test system
        // properties; the finally block clears them so later tests don't reach a closed server.
        CheckUpdateServer server = new CheckUpdateServer(catalog).start();
        try {
            // An empty listener, used only to check that the same instance becomes the centre's
            // DetectListener component.
            DetectListener listener = new DetectListener() {
            };
            run(config("p1", true, false, listener));
            assertEquals(1, center.getRequestHeaderHooks().size());
            assertEquals(1, center.getResponseHeaderHooks().size());
            CloudConfigHolder holder = CloudConfigRegistry.INSTANCE.getCloudConfigHolder("p1");
            assertSame(holder, center.getComponent(CloudConfigHolder.class));
            assertTrue(holder.isRegistered());
            NetworkDetectorManager manager = center.getComponent(NetworkDetectorManager.class);
            assertEquals("p1", manager.getProductId());
            assertSame(listener, center.getComponent(DetectListener.class));

            // The update check and the download run on the centre's client; the holder gets the rows.
            List<CloudConfigEntry> delivered = Collections.singletonList(new CloudConfigEntry("k", "v"));
            // Polls for up to 200 × 50 ms = 10 s, because the check and the download finish on
            // other threads.
            for (int i = 0; i < 200 && !delivered.equals(holder.getConfigs()); i++) {
                Thread.sleep(50);
            }
            assertEquals(delivered, holder.getConfigs());
            assertTrue(paths.toString(), paths.contains("/v2/checkUpdate"));
            // Waits until the path count stays the same across a one-second sleep. For example, if
            // the first check finds 3 paths, the next finds 4 and the one after still finds 4, the
            // loop stops. Only then are the download's stats expected to be in.
            for (int size = -1; size != paths.size(); Thread.sleep(1000)) {
                size = paths.size();
            }
            // The download's statistics reach the centre's stat callback through StatConfigAdapter.
            assertTrue(stats.toString(), stats.contains("http_center_config"));

            Request request = new Request.Builder().url("http://127.0.0.1/api").build();
            // The request hook writes the product id header onto the request it is given.
            center.getRequestHeaderHooks().get(0).handle(request);
            assertEquals("p1", request.headers.get(RequestHeaderHandler.HEADER_PRODUCT_ID));
            // Past the client's gap between checks, a response naming p1 asks for the next check.
            manager.getCloudConfig().setLastUpdateTime(0);
            int before = paths.size();
            // The update header lists product ids separated by commas; p1 is among them, so the
            // detector asks for a new check.
            center.getResponseHeaderHooks().get(0).intercept(new Response(200, "OK",
                    Collections.singletonMap(ResponseHeaderInterceptor.HEADER_UPDATE, "p0,p1"), new byte[0]));
            // Looks only at paths added after before, so the first update check can't satisfy this
            // wait; polls for up to 5 s.
            for (int i = 0; i < 100 && !paths.subList(before, paths.size()).contains("/v2/checkUpdate"); i++) {
                Thread.sleep(50);
            }
            assertTrue(paths.toString(), paths.subList(before, paths.size()).contains("/v2/checkUpdate"));

            List<CloudConfigEntry> kept = Collections.singletonList(new CloudConfigEntry("k", "kept"));
            // A second run with the same product id must neither replace the holder nor reload its
            // configs, so the object set here has to survive.
            holder.setConfigs(kept);
            run(config("p1", false, false, null));
            assertSame(kept, holder.getConfigs());
            assertSame(holder, center.getComponent(CloudConfigHolder.class));
        } finally {
            server.close();
            System.clearProperty("cloudconfig.test.url");
            System.clearProperty("cloudconfig.test.key");
        }
    }

    @Test
    public void blankProductIdBuildsNothingAndTheDetectorFailsQuietly() {
        // netDetect is on, but a blank id still registers nothing, and run returns without
        // throwing.
        run(config(" ", true, false, null));
        assertTrue(center.getRequestHeaderHooks().isEmpty());
        assertTrue(center.getResponseHeaderHooks().isEmpty());
        assertNull(center.getComponent(CloudConfigHolder.class));
        assertNull(center.getComponent(NetworkDetectorManager.class));
    }

    @Test
    public void blankProductIdSkipsTheIpv6AndTraceBindingsAndStillRegistersTheCollector() {
        IPv6Handler ipv6 = new IPv6Handler();
        // IPv6 and trace are both on and the collector switch is set. The blank id skips the IPv6
        // binding, but the collector still replaces the default uncaught-exception handler.
        new CloudConfigInitTask(new HeyConfig(app, " ", "CN", "0", "1", ApiEnv.TEST, LogLevel.LEVEL_NONE,
                new IPv6Config(true), new AppTraceConfig(true), new StatConfig(100, null), false, true, null),
                center, ipv6, logger).run();
        assertNull(center.getComponent(IPv6Handler.class));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TrackException.Handler);
    }

    @Test
    public void collectorDetectorAndIpv6FollowTheirSwitches() {
        // With the collector off and IPv6Config(false), the original handler stays and no
        // IPv6Handler is registered.
        run(config("p2", false, false, null));
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        assertNull(center.getComponent(IPv6Handler.class));
        run(config("p2", false, true, null));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TrackException.Handler);
        assertNull(center.getComponent(NetworkDetectorManager.class));

        IPv6Handler ipv6 = new IPv6Handler();
        // With IPv6 on and a product id, the given handler instance becomes the component; no
        // configs have reached it by the time run returns.
        new CloudConfigInitTask(new HeyConfig(app, "p3", "CN", "0", "1", ApiEnv.PRE, LogLevel.LEVEL_NONE,
                new IPv6Config(true), new AppTraceConfig(true), new StatConfig(100, null), false, false, null),
                center, ipv6, logger).run();
        assertSame(ipv6, center.getComponent(IPv6Handler.class));
        assertEquals(Collections.emptyList(), ipv6.getConfigs());
    }
}
