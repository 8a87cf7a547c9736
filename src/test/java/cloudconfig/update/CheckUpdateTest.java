/*
 * Runs CloudConfig's update flow against a CheckUpdateServer that serves configs from a temporary
 * catalog folder, where publish() writes one folder per config code. The client's HttpClient
 * forwards each request over HttpURLConnection and can be told to fail once. Update work runs on
 * ConfigScheduler.executor, so tests call settle() before checking results. The tests cover first
 * downloads and later versions of the three config types, trace steps for unchanged, stopped,
 * unknown and failed configs, a request that throws, and a file signed with a key the client does
 * not expect.
 */
package cloudconfig.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.common.LogLevel;
import app.config.dynamic.CloudConfig;
import app.config.dynamic.CloudEnv;
import app.config.dynamic.api.ConfigParser;
import app.config.dynamic.cloudconfig.schedule.ConfigScheduler;
import app.config.dynamic.trace.ConfigTrace;
import app.config.net.HttpClient;
import app.config.net.HttpResponse;

import com.heytap.env.CheckUpdateServer;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.cloudconfig.bean.TapManifest;
import com.squareup.wire.ProtoWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Pair;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CloudConfig.checkUpdate() against the check-update stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

    /** A database config (type 1). */
    public interface Rows {
        List<CoreEntity> all();
    }

    /** A file config (type 2). */
    public interface Folder {
        File file();
    }

    /** A plugin config (type 3). */
    public interface Plugin {
        TapManifest manifest();
    }

    /** A config the server does not know (type 1). */
    public interface Missing {
        List<CoreEntity> all();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private File catalog;
    private CheckUpdateServer server;

    @Before
    public void setUp() throws IOException {
        // Each test gets its own catalog folder, so configs published by one test do not appear in
        // another.
        catalog = Files.createTempDirectory("catalog").toFile();
        server = new CheckUpdateServer(catalog).start();
    }

    @After
    public void tearDown() {
        server.close();
        // Clears both cloudconfig.test properties so a key set by one test does not carry into the
        // next.
        System.clearProperty("cloudconfig.test.url");
        System.clearProperty("cloudconfig.test.key");
    }

    /** Makes the next update request throw instead of reaching the server. */
    private volatile boolean refuseNextRequest;

    private CloudConfig build(String productId) {
        CloudConfig.Builder builder = new CloudConfig.Builder();
        // Each test passes its own product id (u1 to u4).
        builder.setProductId(productId);
        builder.setApiEnv(CloudEnv.TEST);
        builder.setLogLevel(LogLevel.LEVEL_NONE);
        builder.setRequestClient((HttpClient) request -> {
            // The flag is reset before throwing, so only one request fails and later ones reach
            // the server. It is volatile because the test thread sets it and the request may run
            // on another thread.
            if (refuseNextRequest) {
                refuseNextRequest = false;
                throw new IllegalStateException("connection pool shut down");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            request.headers.forEach(connection::setRequestProperty);
            int code = connection.getResponseCode();
            // Responses with codes of 400 or more are read from the error stream. The response
            // headers are replaced with an empty map.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new HttpResponse(code, connection.getResponseMessage(), Collections.emptyMap(), in.readAllBytes());
            }
        });
        // Folder maps to type 2 and Plugin to type 3. Rows and Missing both fall through to type
        // 1.
        ConfigParser parser = service -> new Pair<>(service.getSimpleName(), service == Folder.class ? 2 : service == Plugin.class ? 3 : 1);
        builder.configParser(parser, Rows.class, Folder.class, Plugin.class, Missing.class);
        return builder.build(context);
    }

    /** Puts a config into the server's folder. */
    private void publish(String code, int type, int version, byte[] payload) throws IOException {
        // The code's folder holds three files: type, version and payload. Publishing the same code
        // again overwrites them, and the existing folder makes mkdirs return false, which is
        // ignored.
        File dir = new File(catalog, code);
        dir.mkdirs();
        Files.write(new File(dir, "type").toPath(), String.valueOf(type).getBytes());
        Files.write(new File(dir, "version").toPath(), String.valueOf(version).getBytes());
        Files.write(new File(dir, "payload").toPath(), payload);
    }

    /**
     * Builds a zip holding one entry with the given name and content. Closing the stream writes
     * the zip's central directory before the bytes are taken.
     */
    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return out.toByteArray();
    }

    /** A database config file: one CoreEntity record (tag 1) per name. */
    private static byte[] rows(String... names) throws IOException {
        Buffer buffer = new Buffer();
        ProtoWriter writer = new ProtoWriter(buffer);
        for (String name : names) {
            // The name goes into the constructor's second field, which getData1 reads back in
            // names(). Each record is written under tag 1, one after another.
            CoreEntity.ADAPTER.encodeWithTag(writer, 1, new CoreEntity(null, name, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, okio.ByteString.EMPTY));
        }
        return zip("rows", buffer.readByteArray());
    }

    /** Waits until the update checks queued so far have run. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a countdown behind the pending work and fails the test if it has not run within
        // 30 seconds.
        ConfigScheduler.executor.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static List<String> names(List<CoreEntity> rows) {
        List<String> names = new ArrayList<>();
        for (CoreEntity row : rows) {
            names.add(row.getData1());
        }
        return names;
    }

    private static String read(File folder) throws IOException {
        return new String(Files.readAllBytes(new File(folder, "a.txt").toPath()));
    }

    @Test
    public void newVersionsOfDatabaseFileAndPluginConfigsAreDownloadedAndReadThroughTheirInterfaces() throws Exception {
        publish("Rows", 1, 1, rows("alpha"));
        publish("Folder", 2, 1, zip("a.txt", "one".getBytes()));
        publish("Plugin", 3, 4, zip("TapManifest", new TapManifest("demo", 4, Collections.emptyList(), null, null, null,
                okio.ByteString.EMPTY).encode()));
        CloudConfig client = build("u1");
        Rows rows = client.create(Rows.class);
        Folder folder = client.create(Folder.class);
        Plugin plugin = client.create(Plugin.class);

        // None is held yet: the first reads ask the server for them.
        assertNull(rows.all());
        folder.file();
        plugin.manifest();
        settle();
        assertEquals(Collections.singletonList("alpha"), names(rows.all()));
        assertEquals("one", read(folder.file()));
        assertEquals("demo", plugin.manifest().getArtifactId());

        publish("Rows", 1, 2, rows("beta", "gamma"));
        publish("Folder", 2, 3, zip("a.txt", "two".getBytes()));
        // Resetting the last update time lets checkUpdate run at once, and the test expects it to
        // return true.
        client.setLastUpdateTime(0); // two minutes later
        assertTrue(client.checkUpdate());
        settle();

        assertEquals(Arrays.asList("beta", "gamma"), names(rows.all()));
        assertEquals("two", read(folder.file()));
        ConfigTrace trace = client.traceConfig("Folder");
        // After the update the Folder trace is expected to report state 101 at the new version 3.
        assertEquals(101, trace.getState());
        assertEquals(3, trace.getVersion());
        // The stored version for Rows is expected to be 2 once the new rows are read.
        assertEquals(2, client.getDataSourceManager().settings.getVersion("Rows", -1));
    }

    @Test
    public void theServiceReportsUnknownStoppedAndUnchangedConfigsAndServerErrors() throws Exception {
        publish("Rows", 1, 1, rows("alpha"));
        // Folder is published at version 0 with an empty payload, and its step is expected to be
        // -3.
        publish("Folder", 2, 0, new byte[0]);
        CloudConfig client = build("u2");
        client.create(Rows.class).all();
        client.create(Folder.class).file();
        // Missing has no catalog entry, so the read gives null. Its trace is expected to show step
        // -2 with state 200.
        assertNull(client.create(Missing.class).all());
        settle();
        client.setLastUpdateTime(0);
        assertTrue(client.checkUpdate());
        settle();

        // Rows stays at version 1, and its step is expected to be -5.
        assertEquals(-5, client.traceConfig("Rows").getStep());
        // Nothing newer: the stored version still reads.
        assertEquals(Collections.singletonList("alpha"), names(client.create(Rows.class).all()));
        assertEquals(-3, client.traceConfig("Folder").getStep());
        assertEquals(-2, client.traceConfig("Missing").getStep());
        assertEquals(200, client.traceConfig("Missing").getState());

        // The server fails (its config folder is gone): every checked config gets -101.
        assertTrue(catalog.renameTo(new File(catalog.getPath() + ".gone")));
        client.setLastUpdateTime(0);
        assertTrue(client.checkUpdate());
        settle();
        assertEquals(-101, client.traceConfig("Rows").getStep());
        assertEquals(-101, client.traceConfig("Folder").getStep());
    }

    @Test
    public void aRequestThatThrowsLeavesItsCodesToTheNextCheck() throws Exception {
        publish("Rows", 1, 1, rows("alpha"));
        CloudConfig client = build("u4");
        Rows rows = client.create(Rows.class);
        settle();
        // The next request throws, so this read still finds nothing. The check afterwards is
        // expected to fetch Rows anyway.
        refuseNextRequest = true;
        assertNull(rows.all());
        settle();
        client.setLastUpdateTime(0);
        assertTrue(client.checkUpdate());
        settle();
        assertEquals(Collections.singletonList("alpha"), names(rows.all()));
    }

    @Test
    public void aFileSignedWithAnotherKeyIsRejected() throws Exception {
        // Generates a fresh P-256 key pair and passes its public key, hex encoded, to the client
        // through a system property. The downloaded file is then expected to be rejected: no rows,
        // state 200, stored version -1, and no stored configs.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        StringBuilder otherKey = new StringBuilder();
        for (byte b : generator.generateKeyPair().getPublic().getEncoded()) {
            otherKey.append(String.format("%02x", b));
        }
        System.setProperty("cloudconfig.test.key", otherKey.toString());
        publish("Rows", 1, 1, rows("alpha"));
        CloudConfig client = build("u3");
        Rows rows = client.create(Rows.class);
        rows.all();
        settle();

        assertNull(rows.all());
        assertEquals(200, client.traceConfig("Rows").getState());
        assertEquals(-1, client.getDataSourceManager().settings.getVersion("Rows", -1));
        assertTrue(client.getDataSourceManager().settings.storedConfigs().isEmpty());
    }
}
