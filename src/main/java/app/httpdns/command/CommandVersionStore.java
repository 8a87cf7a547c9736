/*
 * Holds the state shared by command handlers: the DNS core, its logger and executor, preferences
 * and a per-key pending map. Command versions live in preferences, one global counter and one
 * counter per host, and both read as 0 when unset. Because of that default, any command with a
 * positive version counts as new on first use. The lock object serializes domain-list resets
 * across handlers using the same store.
 */
package app.httpdns.command;

import android.content.SharedPreferences;

import app.logging.Logger;
import app.net.httpdns.HttpDnsCore;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CommandVersionStore {
	public static final Companion Companion = new Companion(null);

	@NotNull
	public final HttpDnsCore core;

	public final Logger logger;

	public final ExecutorService executor;
	public final HttpDnsDeps dependencies;
	
	/**
	 * Maps a handler key to its value while a run is in progress, so concurrent runs for one key
	 * are dropped.
	 */
	public final ConcurrentHashMap<String, String> pendingCommands;

	public final SharedPreferences prefs;
	
	/**
	 * Guards domain-list resets; handlers sharing this store synchronize on it.
	 */
	public final Object lock;

	public CommandVersionStore(@NotNull HttpDnsCore httpDnsCore) {
		if (httpDnsCore != null) {
			this.core = httpDnsCore;
			this.dependencies = this.core.deps;
			this.logger = this.dependencies.logger;
			this.executor = this.dependencies.executor;
			this.pendingCommands = new ConcurrentHashMap<>();
			this.prefs = this.dependencies.sharedPreferences;
			this.lock = new Object();
			return;
		}
		Intrinsics.checkNotNullParameter(httpDnsCore, "httpDnsCore");
		throw null;
	}

	/**
	 * The preferences object is passed in rather than read from the field, and apply() writes the
	 * value asynchronously.
	 */
	public final void setHostVersion(@NotNull SharedPreferences sharedPreferences, @NotNull String host, long version) {
		if (sharedPreferences != null) {
			sharedPreferences.edit().putLong("gslb_cmd_ver_host_" + host, version).apply();
			return;
		}
		Intrinsics.checkNotNullParameter(sharedPreferences, "$this$hostVersion");
		throw null;
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {
		}
	}

	public final long getGlobalVersion() {
		return prefs.getLong("gslb_cmd_ver_global", 0);
	}

	public final long getHostVersion(@NotNull String host) {
		return this.prefs.getLong("gslb_cmd_ver_host_" + host, 0);
	}
	
}
