/*
 * Tests the CloudConfig client's config interfaces with no network: the request client always
 * throws, so every read comes from data the test first writes into the local SettingsStore. Each
 * test places a config's data at store.configPath(code, version, type), records the version with
 * saveVersion, then builds a client and reads through the proxy that create() returns. The parser
 * in build() maps each interface's simple name to a type: Rows to 1, Folder to 2 and Plugin to 3.
 * The tests cover database queries with equals and like conditions, a file config and its update
 * listener, a plugin manifest, and a config with nothing stored.
 */
package app.config.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.common.LogLevel;
import app.config.dynamic.ParamAdapterHolder.QueryEquals;
import app.config.dynamic.ParamAdapterHolder.QueryLike;
import app.config.dynamic.api.ConfigParser;
import app.config.env.LoginChecker;
import app.config.dynamic.storage.StorageService;
import app.config.net.HttpClient;
import app.logging.Logger;
import cloudconfig.db.DbConfig;
import cloudconfig.db.DbHelper;
import cloudconfig.update.SettingsStore;

import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.cloudconfig.bean.PluginInfo;
import com.heytap.nearx.cloudconfig.bean.TapManifest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import okio.ByteString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    /** A database config (type 1). */
    public interface Rows {
        List<CoreEntity> all();

        /**
         * The second argument comes back unchanged when no row matches, as the fallback assertion
         * in the first test shows.
         */
        CoreEntity named(@QueryEquals("data1") String name, CoreEntity whenMissing);

        /**
         * The test expects containing("apple") to return both rows whose data2 holds "apple"
         * somewhere in the text, so this condition matches by substring.
         */
        List<CoreEntity> containing(@QueryLike("2") String part);

        /**
         * The second test expects ("beta", "plum") to return the beta row even though no data2
         * holds "plum", so the equals condition decides the result.
         */
        List<CoreEntity> both(@QueryEquals("1") String name, @QueryLike("2") String part);
    }

    /** A file config (type 2). */
    public interface Folder {
        File file();
    }

    /** A plugin config (type 3). */
    public interface Plugin {
        TapManifest manifest();
    }

    /**
     * The same Robolectric application context backs the store and every client, so they share one
     * files area.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsStore store;

    @Before
    public void setUp() {
        // Uses product "p6" in the TEST environment, which build() also uses, so the client reads
        // what the tests write here.
        store = new SettingsStore(context, CloudEnv.TEST, "p6", "", "", new Logger(LogLevel.LEVEL_NONE), true);
    }

    private CloudConfig build() {
        CloudConfig.Builder builder = new CloudConfig.Builder();
        builder.setProductId("p6");
        builder.setApiEnv(CloudEnv.TEST);
        builder.setLoginChecker((LoginChecker) () -> false);
        // Every request fails, so nothing can be downloaded and each read depends only on the
        // versions stored beforehand.
        builder.setRequestClient((HttpClient) request -> {
            throw new IOException("offline");
        });
        // Returns the pair (simple name, type). The names "Rows", "Folder" and "Plugin" are the
        // codes the tests store data under, and any interface other than Rows or Folder gets type
        // 3.
        ConfigParser parser = service -> new Pair<>(service.getSimpleName(),
                service == Rows.class ? 1 : service == Folder.class ? 2 : 3);
        builder.configParser(parser, Rows.class, Folder.class, Plugin.class);
        return builder.build(context);
    }

    /** Stores version 1 of the Rows database with the given (data1, data2) rows. */
    private void writeRows(String... columns) {
        // This is the path for code Rows at version 1 and type 1. Its file name becomes the
        // database name, so the client opens the same database file.
        File path = new File(store.configPath("Rows", 1, 1));
        SQLiteDatabase db = new DbHelper(context, new DbConfig(path.getName(), 1, CoreEntity.class)).open();
        // Clears rows left by an earlier call on the same file, so each call leaves exactly the
        // rows it was given.
        db.delete("CoreEntity", null, null);
        // Arguments are taken in pairs as (data1, data2). For example ("a", "x", "b", "y") inserts
        // two rows. An odd count makes columns[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columns.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put("data1", columns[i]);
            values.put("data2", columns[i + 1]);
            db.insert("CoreEntity", null, values);
        }
        db.close();
        // The version is saved only after the database is closed, so the client never sees version
        // 1 before its rows are written.
        store.saveVersion("Rows", 1);
    }

    private static List<String> names(List<CoreEntity> rows) {
        List<String> names = new ArrayList<>();
        for (CoreEntity row : rows) {
            names.add(row.getData1());
        }
        return names;
    }

    @Test
    public void databaseConfigRowsComeThroughTheConfigInterface() {
        writeRows("alpha", "red apple", "O'Brien", "green apple", "gamma", "plum");
        CloudConfig client = build();
        Rows rows = client.create(Rows.class);

        // The rows come back in insertion order, and a name with a quote character still matches
        // exactly on the next line.
        assertEquals(Arrays.asList("alpha", "O'Brien", "gamma"), names(rows.all()));
        assertEquals("green apple", rows.named("O'Brien", null).getData2());
        assertEquals(Arrays.asList("alpha", "O'Brien"), names(rows.containing("apple")));
        CoreEntity fallback = new CoreEntity();
        assertSame(fallback, rows.named("nobody", fallback));
        // Type 1 is expected to be served by a DbConfigStore, and the storage service by an
        // AreaHostPlugin.
        assertTrue(client.getProvider("Rows", 1, false) instanceof DbConfigStore);
        assertTrue(client.getService(StorageService.class) instanceof AreaHostPlugin);
    }

    @Test
    public void equalsConditionsWinOverLikeAndTheLastReaderClosesTheDatabase() {
        writeRows("alpha", "red apple", "beta", "red apple");
        Rows rows = build().create(Rows.class);
        assertEquals(Collections.singletonList("beta"), names(rows.both("beta", "plum")));

        // The database was closed after that read, so a replaced file is read afresh.
        File path = new File(store.configPath("Rows", 1, 1));
        // The file is deleted and rebuilt with new rows. The read after it returns "delta" only if
        // the earlier read did not keep the old database open.
        assertTrue(path.delete());
        writeRows("delta", "pear");
        assertEquals(Collections.singletonList("delta"), names(rows.all()));
    }

    @Test
    public void fileConfigReturnsItsFolderAndTellsItsListenerOfANewVersion() throws IOException {
        // A type 2 config is a folder. Making the parent of a.txt creates that version 1 folder.
        File v1 = new File(store.configPath("Folder", 1, 2));
        assertTrue(new File(v1, "a.txt").getParentFile().mkdirs());
        Files.write(new File(v1, "a.txt").toPath(), "one".getBytes());
        store.saveVersion("Folder", 1);
        CloudConfig client = build();
        Folder folder = client.create(Folder.class);
        assertEquals(v1, folder.file());

        List<File> seen = new ArrayList<>();
        // Registers a listener under the code "Folder" that collects every file it is handed.
        client.getServiceManager().getProviderCallbacks().getListeners().put("Folder", seen::add);
        File v2 = new File(store.configPath("Folder", 2, 2));
        assertTrue(v2.mkdirs());
        // Sends an update notification for type 2, code Folder, version 2 and the new folder's
        // path. The test expects this to notify the listener, repoint file() to the new folder and
        // save version 2 in the store.
        client.getDataSourceManager().stateListener.onConfigUpdated(2, "Folder", 2, v2.getPath());

        assertEquals(Collections.singletonList(v2), seen);
        assertEquals(v2, folder.file());
        assertEquals(2, store.getVersion("Folder", -1));
    }

    @Test
    public void pluginConfigReturnsItsManifestWithThePluginFiles() throws IOException {
        File dir = new File(store.configPath("Plugin", 3, 3));
        assertTrue(dir.mkdirs());
        // The manifest lists one plugin named "core". It is encoded into a file named TapManifest
        // in the version 3 folder.
        TapManifest written = new TapManifest("demo", 3,
                Collections.singletonList(new PluginInfo("core", null, ByteString.EMPTY)), "ext", null, null, ByteString.EMPTY);
        Files.write(new File(dir, "TapManifest").toPath(), written.encode());
        // The test expects the plugin entry to resolve to the absolute path of this core-1.apk
        // file and the manifest to be marked resolved.
        Files.write(new File(dir, "core-1.apk").toPath(), new byte[]{1});
        store.saveVersion("Plugin", 3);

        Plugin plugin = build().create(Plugin.class);
        TapManifest manifest = plugin.manifest();

        assertEquals("demo", manifest.getArtifactId());
        assertEquals(new File(dir, "core-1.apk").getAbsolutePath(), manifest.getPluginList().get(0).getPluginUrl());
        assertEquals(Boolean.TRUE, manifest.getResolved());
        // A folder that holds plugin files but no manifest reads as the default manifest.
        assertTrue(new File(dir, "TapManifest").delete());
        assertEquals(new TapManifest(), plugin.manifest());
    }

    @Test
    public void aConfigTheStoreDoesNotHoldReadsAsNothing() {
        Rows rows = build().create(Rows.class);
        // No version is stored for Rows, so both reads give null. named passes null as its
        // fallback here.
        assertNull(rows.all());
        assertNull(rows.named("alpha", null));
    }
}
