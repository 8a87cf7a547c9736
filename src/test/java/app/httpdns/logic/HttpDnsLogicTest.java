/*
 * Checks HttpDnsLogic's lazily set fields and the values ResolveTask passes to its callback. A
 * ResolveTask run is expected to set the context and executor fields, and the constructor is
 * expected to refuse an empty app id or secret.
 */
package app.httpdns.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.common.LogLevel;
import app.logging.Logger;
import app.net.httpdns.DnsResolver;
import app.net.httpdns.HttpDnsDao;
import app.net.httpdns.HttpDnsDao.HttpDnsConfig;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;

import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsLogicTest {
	private Application app;
	private HttpDnsConfig config;
	private HttpDnsDao dao;
	private HttpDnsDeps deps;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		config = new HttpDnsConfig(true, Collections.singletonList("api.example.com"));
		dao = new HttpDnsDao(app);
		deps = new HttpDnsDeps(app, new Logger(LogLevel.LEVEL_DEBUG), Executors.newSingleThreadExecutor(),
				app.getSharedPreferences("httpdns", Context.MODE_PRIVATE));
	}

	@Test
	public void resolveTaskHandsContextCredentialsAndValuesToTheCallback() {
		// Before any task runs, only the logger is expected to be set. The context and executor
		// stay unset until the task fills them.
		HttpDnsLogic logic = new HttpDnsLogic(config, dao, deps, new AppConfig("id", "secret"));
		assertTrue(logic.configEnabled);
		assertTrue(logic.logger.isInitialized());
		assertFalse(logic.appContext.isInitialized());
		assertFalse(logic.threadExecutor.isInitialized());

		Object[] handed = new Object[6];
		// Records the six callback arguments in order so that one array comparison checks all of
		// them.
		ResolveCallback callback = (context, appId, appSecret, primary, secondary, extra) -> {
			handed[0] = context;
			handed[1] = appId;
			handed[2] = appSecret;
			handed[3] = primary;
			handed[4] = secondary;
			handed[5] = extra;
		};
		// The resolver's third argument is null, and the test expects the callback's last argument
		// to be "" rather than null.
		new ResolveTask(logic, callback, "id", "secret", new DnsResolver("p", "s", null)).run();
		assertArrayEquals(new Object[] { app, "id", "secret", "p", "s", "" }, handed);
		assertTrue(logic.appContext.isInitialized());
		// The executor is expected to be the same instance the deps were built with, not a new
		// one.
		assertSame(deps.executor, logic.threadExecutor.getValue());
	}

	@Test
	public void emptyAppIdOrSecretIsRefused() {
		// Either an empty id or an empty secret makes the constructor throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new HttpDnsLogic(config, dao, deps, new AppConfig("", "secret")));
		assertThrows(IllegalArgumentException.class, () -> new HttpDnsLogic(config, dao, deps, new AppConfig("id", "")));
	}
}
