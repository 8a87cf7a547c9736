/*
 * Runs batches of "command,version[,args]" lines through CommandHandler against a
 * CommandVersionStore built on an HttpDnsCore whose white list holds only api.example.com. Each
 * test checks the results through four things: the per-host force-local-DNS flag in shared
 * preferences, the number of domain_unit rows for the host, the in-memory unit cache, and the
 * global and per-host versions the store keeps.
 */
package app.httpdns.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import app.common.LogLevel;
import app.logging.Logger;
import app.net.httpdns.HttpDnsCore;
import app.net.httpdns.HttpDnsDao;
import app.net.httpdns.HttpDnsDao.HttpDnsConfig;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;
import app.net.httpdns.units.DomainUnitStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandHandlerTest {
	private SharedPreferences prefs;
	private HttpDnsDao dao;
	private HttpDnsCore core;
	private CommandVersionStore store;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("httpdns", Context.MODE_PRIVATE);
		dao = new HttpDnsDao(app);
		HttpDnsDeps deps = new HttpDnsDeps(app, new Logger(LogLevel.LEVEL_DEBUG), Executors.newSingleThreadExecutor(), prefs);
		// Only api.example.com is white-listed, which is what the other-host test relies on.
		core = new HttpDnsCore(new HttpDnsConfig(true, Collections.singletonList("api.example.com")), dao, deps);
		store = new CommandVersionStore(core);
	}

	@After
	public void tearDown() {
		dao.close();
	}

	private void run(String host, String... lines) {
		// The same lines go in both joined with ";" and as a list, together with an https URI
		// built from the host.
		new CommandHandler(store, host, String.join(";", lines), Uri.parse("https://" + host + "/path"), Arrays.asList(lines)).run();
	}

	private DomainUnitStore units() {
		return core.cacheManager.domainUnitStore;
	}

	private int rows() {
		// Counts the table rows stored under the host's cache key. The try-with-resources closes
		// the cursor after counting.
		try (Cursor cursor = dao.getReadableDatabase().rawQuery("SELECT dn_unit_set FROM domain_unit WHERE cache_key = ?",
				new String[] { "api.example.com" })) {
			return cursor.getCount();
		}
	}

	private boolean forceLocal(String host) {
		// The flag is stored per host under a key prefix plus the host name, and reads false when
		// it was never set.
		return prefs.getBoolean("gslb_force_local_dns_" + host, false);
	}

	@Test
	public void batchAppliesCommandsInVersionOrder() {
		// 2 drops the queued 4 and 3, 1 is dropped while local DNS is forced, 6 resumes.
		run("api.example.com", "6,14,", "2,12", "1,13", "4,10,unitA,x,y", "3,11", "5,3");
		assertEquals(3, store.getGlobalVersion());
		assertEquals(14, store.getHostVersion("api.example.com"));
		assertFalse(forceLocal("api.example.com"));
		assertEquals(0, rows());

		// Command 4 carries the unit set and two more fields. After it runs, one row is stored and
		// the cached entry expires in the future.
		run("api.example.com", "4,20,unitB,a,b");
		assertEquals(20, store.getHostVersion("api.example.com"));
		assertEquals(1, rows());
		assertEquals("unitB", units().cache.get("api.example.com").getDnUnitSet());
		assertTrue(units().cache.get("api.example.com").getExpiredTime() > System.currentTimeMillis());
		assertTrue(store.pendingCommands.isEmpty());

		// 3 keeps the unit set, 1 drops it from the cache and the table.
		run("api.example.com", "3,21");
		assertEquals(1, rows());
		run("api.example.com", "1,22");
		assertEquals(22, store.getHostVersion("api.example.com"));
		assertEquals(0, rows());
		assertTrue(units().cache.isEmpty());

		// While local DNS is forced, later refreshes are not applied and their version is not kept.
		run("api.example.com", "2,23", "3,24");
		assertTrue(forceLocal("api.example.com"));
		// Version 23 of the forcing command is kept, and 24 is not.
		assertEquals(23, store.getHostVersion("api.example.com"));
	}

	@Test
	public void onlyNewerVersionsApplyAndTheDomainListResetsOncePerGlobalVersion() {
		run("api.example.com", "5,3", "4,30,unitA,x,y");
		assertEquals(1, rows());
		// Repeating global version 3 does not reset the list again. Versions 30 and 29 are not
		// newer than the stored 30, so neither sets the flag.
		run("api.example.com", "5,3", "2,30", "2,29");
		assertEquals(1, rows());
		assertFalse(forceLocal("api.example.com"));
		assertEquals(30, store.getHostVersion("api.example.com"));
		// Global version 4 is newer than 3, so the table row and the cache entry are both cleared.
		run("api.example.com", "5,4");
		assertEquals(4, store.getGlobalVersion());
		assertEquals(0, rows());
		assertTrue(units().cache.isEmpty());
	}

	@Test
	public void hostOutsideTheWhiteListGetsOnlyGlobalCommands() {
		// Host command 2 is ignored for a host outside the white list, leaving its version at 0,
		// while global command 5 still applies.
		run("other.example.com", "2,5", "5,2");
		assertFalse(forceLocal("other.example.com"));
		assertEquals(0, store.getHostVersion("other.example.com"));
		assertEquals(2, store.getGlobalVersion());
	}

	@Test
	public void malformedLines() {
		// A line of fewer than two fields and a command 4 without its three args are skipped.
		run("api.example.com", "7", "4,3,unitA");
		assertEquals(0, store.getHostVersion("api.example.com"));
		assertEquals(0, rows());
		// A non-numeric command field is not caught, so the NumberFormatException escapes run().
		assertThrows(NumberFormatException.class, () -> run("api.example.com", "x,5"));
		// The failed run leaves no key pending, so the next batch for the host still applies.
		run("api.example.com", "2,6");
		assertTrue(forceLocal("api.example.com"));
	}
}
