package app.httpdns.command;

import android.content.SharedPreferences;
import android.net.Uri;

import app.logging.Logger;
import net.client.common.model.RouteType;
import app.net.common.time.TimeUtil;
import app.net.httpdns.DomainListReset;
import app.net.httpdns.HttpDnsCore;
import app.net.httpdns.HttpDnsCore.DnsCacheManager;
import app.net.httpdns.units.DomainUnitStore;

import com.heytap.httpdns.domainUnit.DomainUnitEntity;

import d.m.e_2;
import d.m.h;
import d.p.c.g;
import d.t.f_2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import lib.common.util.helpers.ValueUtils;

/**
 * Parses raw command lines for one URL host, keeps only versions newer than those stored, then
 * runs global and host commands.
 */
public final class CommandHandler implements Runnable {
	public final CommandVersionStore store;

	public final String key;

	public final String value;

	public final Uri url;

	public final List commands;

	@Override
	public final void run() {
		// putIfAbsent makes this key single-flight: a second run while one is pending sees a
		// non-empty value and does nothing.
		CharSequence charSequence = this.store.pendingCommands.putIfAbsent(this.key, this.value);
		if ((charSequence == null || charSequence.length() == 0 ? 1 : 0) != 0) {
			try {
				CommandVersionStore commandVersionStore = this.store;
				Uri uri = this.url;
				List commandList = this.commands;
				if (commandVersionStore == null) {
					throw null;
				}
				String host = uri.getHost();
				// A URL without a host makes the task throw; the pending key is still removed.
				if (host == null) {
					g.f();
					throw null;
				}
				g.b(host, "url.host!!");
				SharedPreferences sharedPreferences = commandVersionStore.prefs;
				StringBuilder sb = new StringBuilder();
				sb.append("gslb_force_local_dns_");
				sb.append(host);
				boolean forceLocalDns = sharedPreferences.getBoolean(sb.toString(), false);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler", "origin commands is " + commandList, null, null, 12);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler",
						"forceLocalDns status: " + forceLocalDns + ", hostVersion:" + commandVersionStore.getHostVersion(host) + ", global version:" + commandVersionStore.getGlobalVersion(), null, null, 12);
				long hostVersion = commandVersionStore.getHostVersion(host);
				long globalVersion = commandVersionStore.getGlobalVersion();
				// HTTP DNS starts disabled when a previous command 2 left force-local set for this
				// host.
				boolean httpDnsEnabled = !forceLocalDns;
				ArrayList<CommandInfo> hostCommands = new ArrayList<>();
				ArrayList<CommandInfo> globalCommands = new ArrayList<>();
				ArrayList<CommandInfo> parsedCommands = new ArrayList<>();
				for (String line : (Iterable<String>) commandList) {
					// Fields are comma-separated: "cmd,version,args...". Fewer than two fields skips
					// the line; a non-numeric cmd or version throws NumberFormatException.
					List<String> parts = new f_2(",").d(line, 0);
					// trailing empty parts are dropped
					List fields = h.a_4;
					if (!parts.isEmpty()) {
						ListIterator<String> listIterator = parts.listIterator(parts.size());
						while (listIterator.hasPrevious()) {
							if (!(listIterator.previous().length() == 0)) {
								fields = e_2.p(parts, listIterator.nextIndex() + 1);
								break;
							}
						}
					}
					CommandInfo commandInfo;
					if (fields.size() < 2) {
						commandInfo = null;
					} else {
						int parseInt = Integer.parseInt((String) fields.get(0));
						long parseLong = Long.parseLong((String) fields.get(1));
						// The mutable copy drops the first two fields, so "3,12,a,b" gives cmd 3,
						// version 12, args [a, b].
						List args = e_2.v(fields);
						((ArrayList) args).remove(0);
						((ArrayList) args).remove(0);
						commandInfo = new CommandInfo(parseInt, parseLong, args);
					}
					if (commandInfo != null) {
						parsedCommands.add(commandInfo);
					}
				}
				// Sorted by ascending version so later commands override earlier ones and the running
				// version only increases.
				for (Object item : e_2.o((Iterable) parsedCommands, (Comparator) new CommandInfoComparator<Object>())) {
					CommandInfo commandInfo2 = (CommandInfo) item;
					if (commandInfo2 == null) {
						g.g("commandInfo");
						throw null;
					}
					int cmd = commandInfo2.cmd;
					long version = commandInfo2.version;
					List<String> args = commandInfo2.args;
					// command 5 is versioned globally, all others per host
					if (cmd == 5) {
						// Versions must strictly increase: with a stored global version of 7, commands
						// at 7 or lower are dropped.
						if (version <= globalVersion) {
							continue;
						}
						globalVersion = version;
					} else {
						if (version <= hostVersion) {
							continue;
						}
						hostVersion = version;
					}
					switch (cmd) {
					case 1:
						if (httpDnsEnabled) {
							hostCommands.add(new CommandInfo(cmd, version, args));
						}
						break;
					case 2:
						// Forcing local DNS discards all host commands queued so far in this batch.
						hostCommands.clear();
						hostCommands.add(new CommandInfo(cmd, version, args));
						httpDnsEnabled = false;
						break;
					case 3:
						if (httpDnsEnabled) {
							// Keeps only the newest command 3; older queued ones of the same code are
							// replaced.
							ValueUtils.removeMatching(hostCommands, new CommandVersionFilterOne(cmd, version));
							hostCommands.add(new CommandInfo(cmd, version, args));
						}
						break;
					case 4:
						if (httpDnsEnabled) {
							ValueUtils.removeMatching(hostCommands, new CommandVersionFilterTwo(cmd, version));
							hostCommands.add(new CommandInfo(cmd, version, args));
						}
						break;
					case 5:
						ValueUtils.removeMatching(globalCommands, new CommandVersionFilterThree(cmd, version));
						globalCommands.add(new CommandInfo(cmd, version, args));
						break;
					case 6:
						// Resuming is always queued, even while HTTP DNS is disabled, and re-enables
						// later commands in the batch.
						hostCommands.add(new CommandInfo(cmd, version, args));
						httpDnsEnabled = true;
						break;
					default:
						break;
					}
				}
				Iterable globalList = e_2.r(globalCommands);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler", "available global commands is " + globalList, null, null, 12);
				for (CommandInfo next : (Iterable<CommandInfo>) globalList) {
					Logger globalLogger = commandVersionStore.logger;
					StringBuilder sb2 = new StringBuilder();
					sb2.append("execute Global Command:");
					int i = next.cmd;
					switch (i) {
					case 1:
						sb2.append("CMD_RESET_DN_UNIT_SET_1");
						break;
					case 2:
						sb2.append("CMD_FORCE_LOCAL_DNS_2");
						break;
					case 3:
						sb2.append("CMD_RESET_IP_LIST_3");
						break;
					case 4:
						sb2.append("CMD_DIRECT_DN_UNIT_SET_4");
						break;
					case 5:
						sb2.append("CMD_RESET_DN_LIST_5");
						break;
					case 6:
						sb2.append("CMD_RESUME_HTTP_DNS_6");
						break;
					default:
						sb2.append(i);
						break;
					}
					sb2.append(" info:");
					sb2.append(next);
					Logger.d(globalLogger, "Glsb Command Handler", sb2.toString(), null, null, 12);
					// The global version is written only when the reset reports success, so a failed
					// reset is retried on a later batch.
					synchronized (commandVersionStore.lock) {
						if (next.cmd == 5) {
							if ((Boolean) new DomainListReset(commandVersionStore.core, true).invoke()) {
								SharedPreferences sharedPreferences2 = commandVersionStore.prefs;
								long newVersion = next.version;
								sharedPreferences2.edit().putLong("gslb_cmd_ver_global", newVersion).apply();
							}
						}
					}
				}
				Iterable hostList = e_2.r(hostCommands);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler", "available host commands is " + hostList, null, null, 12);
				for (CommandInfo commandInfo6 : (Iterable<CommandInfo>) hostList) {
					// Hosts outside the whitelist skip every command, and their stored version is not
					// advanced.
					if (!commandVersionStore.core.isInWhiteList(host)) {
						Logger.d(commandVersionStore.logger, "Glsb Command Handler", "ignore host cmd by not in the white list", null, null, 12);
						continue;
					}
					Logger hostLogger = commandVersionStore.logger;
					StringBuilder sb4 = new StringBuilder();
					sb4.append("will execute host cmd:");
					int i2 = commandInfo6.cmd;
					switch (i2) {
					case 1:
						sb4.append("CMD_RESET_DN_UNIT_SET_1");
						break;
					case 2:
						sb4.append("CMD_FORCE_LOCAL_DNS_2");
						break;
					case 3:
						sb4.append("CMD_RESET_IP_LIST_3");
						break;
					case 4:
						sb4.append("CMD_DIRECT_DN_UNIT_SET_4");
						break;
					case 5:
						sb4.append("CMD_RESET_DN_LIST_5");
						break;
					case 6:
						sb4.append("CMD_RESUME_HTTP_DNS_6");
						break;
					default:
						sb4.append(i2);
						break;
					}
					sb4.append(" info:");
					sb4.append(commandInfo6);
					Logger.d(hostLogger, "Glsb Command Handler", sb4.toString(), null, null, 12);
					int i = commandInfo6.cmd;
					if (i != 6) {
						switch (i) {
						case 1: {
							DnsCacheManager dnsCacheManager = commandVersionStore.core.cacheManager;
							// When refresh fails or there is no cache manager, continue skips the
							// version write so the command can repeat.
							if (dnsCacheManager == null || !DnsCacheManager.refresh(dnsCacheManager, host, false, true, true, null, 16)) {
								continue;
							}
							break;
						}
						case 2: {
							SharedPreferences sharedPreferences3 = commandVersionStore.prefs;
							StringBuilder sb5 = new StringBuilder();
							sb5.append("gslb_force_local_dns_");
							sb5.append(host);
							sharedPreferences3.edit().putBoolean(sb5.toString(), true).apply();
							break;
						}
						case 3: {
							DnsCacheManager dnsCacheManager2 = commandVersionStore.core.cacheManager;
							if (dnsCacheManager2 == null || !DnsCacheManager.refresh(dnsCacheManager2, host, false, true, false, null, 16)) {
								continue;
							}
							break;
						}
						case 4: {
							List<String> list3 = commandInfo6.args;
							// Command 4 needs at least three args; fewer, or null args, skips it
							// without recording its version.
							if (ValueUtils.toInt(list3 != null ? Integer.valueOf(list3.size()) : null) < 3) {
								continue;
							}
							HttpDnsCore httpDnsCore = commandVersionStore.core;
							List<String> list4 = commandInfo6.args;
							if (list4 == null) {
								g.f();
								throw null;
							}
							String unitSet = ValueUtils.textOf(list4.get(0));
							// the directly set unit expires after one hour
							long expiredTime = TimeUtil.now() + 3600000L;
							String type = String.valueOf(RouteType.TYPE_HTTP.value);
							if (type == null) {
								g.g("type");
								throw null;
							}
							DnsCacheManager dnsCacheManager3 = httpDnsCore.cacheManager;
							boolean saved;
							if (dnsCacheManager3 != null) {
								DomainUnitStore unitStore = dnsCacheManager3.domainUnitStore;
								// Only a non-empty host and unit set are saved, to both the database
								// and the in-memory cache.
								if (host.length() != 0 && unitSet.length() != 0) {
									d.c_2 unitLogger = unitStore.logger;
									d.r.f_2 property = DomainUnitStore.delegateProperties[0];
									Logger.log((Logger) unitLogger.getValue(), DomainUnitStore.TAG,
											"directSave. host:" + host + ", dnUnitSet:" + unitSet + ", expiredTime:" + expiredTime
													+ ",type:" + type + " , sync:true", null, null, 12);
									DomainUnitEntity entity = new DomainUnitEntity(unitSet, expiredTime, host, null, null, 0L, 56, null);
									String cacheKey = unitStore.cacheKey(host);
									entity.setAug(unitStore.augSource.getAug());
									entity.setAdg(unitStore.env.deviceInfo.getAdg());
									unitStore.database().domainUnitDao().insert(cacheKey, ValueUtils.listOf(entity));
									unitStore.cache.put(entity);
									saved = true;
								} else {
									saved = false;
								}
							} else {
								saved = false;
							}
							DnsCacheManager dnsCacheManager4;
							boolean refreshed;
							if (saved && (dnsCacheManager4 = httpDnsCore.cacheManager) != null) {
								refreshed = DnsCacheManager.refresh(dnsCacheManager4, host, false, true, false, null, 16);
							} else {
								refreshed = false;
							}
							if (!refreshed) {
								continue;
							}
							break;
						}
						default:
							continue;
						}
					} else {
						SharedPreferences sharedPreferences4 = commandVersionStore.prefs;
						StringBuilder sb6 = new StringBuilder();
						sb6.append("gslb_force_local_dns_");
						sb6.append(host);
						sharedPreferences4.edit().putBoolean(sb6.toString(), false).apply();
					}
					// Reached only by commands that succeeded, or by 2 and 6, which always record
					// their version.
					commandVersionStore.setHostVersion(commandVersionStore.prefs, host, commandInfo6.version);
				}
			} finally {
				// Cleared also when a line or the URL makes the run throw, so later runs for the key
				// still apply.
				this.store.pendingCommands.remove(this.key);
			}
		}
	}

	public CommandHandler(CommandVersionStore commandVersionStore, String str, String str2, Uri uri, List list) {
		this.store = commandVersionStore;
		this.key = str;
		this.value = str2;
		this.url = uri;
		this.commands = list;
	}
}
