/*
 * Applies a batch of versioned command lines to the host of `url`, for one store shared with other
 * handlers. A run proceeds only when it is the first to claim `key` in the store's pending map,
 * and it releases the key when it ends. Lines of the form "cmd,version,args..." are parsed, sorted
 * by version and kept only when newer than the stored version: the global version for command 5,
 * the host version for all others. The kept commands go into a global list and a host list. Each
 * command is then executed, and a command's version is persisted only after it succeeds.
 */
package app.httpdns.command;

import android.net.Uri;

import app.logging.Logger;
import net.client.common.model.RouteType;
import app.net.common.time.TimeUtil;
import app.net.httpdns.DomainListReset;
import app.net.httpdns.HttpDnsCore;
import app.net.httpdns.HttpDnsCore.DnsCacheManager;
import app.net.httpdns.units.DomainUnitStore;

import com.heytap.httpdns.domainUnit.DomainUnitEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import lib.common.util.helpers.ValueUtils;

public final class CommandHandler implements Runnable {
	/**
	 * Shared state: the pending map that deduplicates runs, the preferences holding versions and
	 * the force-local flag, and the lock for domain-list resets.
	 */
	public final CommandVersionStore store;

	/**
	 * Key claimed in the store's pending map for the duration of the run.
	 */
	public final String key;

	public final String value;

	public final Uri url;

	/**
	 * Raw command lines, each split on commas into code, version and arguments.
	 */
	public final List commands;

	@Override
	public final void run() {
		// putIfAbsent claims the key atomically, so two runs for one key cannot both pass. When a
		// non-empty value is already pending, this run does nothing and its commands are dropped,
		// not queued.
		CharSequence pending = this.store.pendingCommands.putIfAbsent(this.key, this.value);
		if (pending == null || pending.length() == 0) {
			try {
				CommandVersionStore commandVersionStore = this.store;
				List commandList = this.commands;
				if (commandVersionStore == null) {
					throw null;
				}
				String host = this.url.getHost();
				// A URL without a host makes the task throw; the pending key is still removed.
				if (host == null) {
					Intrinsics.throwNpe();
					throw null;
				}
				Intrinsics.checkNotNullExpressionValue(host, "url.host!!");
				// A host previously forced to local DNS starts with HTTP DNS disabled, so commands
				// 1, 3 and 4 are ignored until a command 6 appears in the batch.
				boolean forceLocalDns = commandVersionStore.prefs.getBoolean("gslb_force_local_dns_" + host, false);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler", "origin commands is " + commandList, null, null, 12);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler",
						"forceLocalDns status: " + forceLocalDns + ", hostVersion:" + commandVersionStore.getHostVersion(host) + ", global version:" + commandVersionStore.getGlobalVersion(), null, null, 12);
				// These local copies advance as commands are accepted, so a later command must
				// beat the newest one already taken in this batch, not only the stored value.
				long hostVersion = commandVersionStore.getHostVersion(host);
				long globalVersion = commandVersionStore.getGlobalVersion();
				boolean httpDnsEnabled = !forceLocalDns;
				ArrayList<CommandInfo> hostCommands = new ArrayList<>();
				ArrayList<CommandInfo> globalCommands = new ArrayList<>();
				ArrayList<CommandInfo> parsedCommands = new ArrayList<>();
				// For example, "1,7,a,b,," splits into six parts, is trimmed to four, and becomes
				// cmd 1, version 7, args [a, b].
				for (String line : (Iterable<String>) commandList) {
					List<String> parts = new Regex(",").split(line, 0);
					// trailing empty parts are dropped
					List fields = CollectionsKt.emptyList();
					if (!parts.isEmpty()) {
						ListIterator<String> listIterator = parts.listIterator(parts.size());
						while (listIterator.hasPrevious()) {
							if (!(listIterator.previous().length() == 0)) {
								// After previous(), nextIndex() is the index of the element just
								// returned, so the +1 keeps everything up to the last non-empty
								// part.
								fields = CollectionsKt.take(parts, listIterator.nextIndex() + 1);
								break;
							}
						}
					}
					CommandInfo commandInfo;
					// A line with fewer than two fields, such as "1" or ",,", is skipped. A
					// non-numeric code or version throws NumberFormatException and ends the whole
					// run.
					if (fields.size() < 2) {
						commandInfo = null;
					} else {
						int cmd = Integer.parseInt((String) fields.get(0));
						long version = Long.parseLong((String) fields.get(1));
						List args = CollectionsKt.toMutableList(fields);
						args.remove(0);
						args.remove(0);
						commandInfo = new CommandInfo(cmd, version, args);
					}
					if (commandInfo != null) {
						parsedCommands.add(commandInfo);
					}
				}
				// The sort is stable and ascending by version, so commands with equal versions
				// keep their input order.
				for (CommandInfo commandInfo : CollectionsKt.sortedWith(parsedCommands, new CommandInfoComparator<CommandInfo>())) {
					if (commandInfo == null) {
						Intrinsics.checkNotNullParameter(commandInfo, "commandInfo");
						throw null;
					}
					int cmd = commandInfo.cmd;
					long version = commandInfo.version;
					List<String> args = commandInfo.args;
					// command 5 is versioned globally, all others per host
					if (cmd == 5) {
						// Example: with a stored host version of 3, host commands at versions 2,
						// 4, 4 and 5 give: 2 skipped, first 4 taken, second 4 skipped, 5 taken.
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
					// The version check above has already advanced the counter, so an unknown code
					// still consumes its version. A code 9 at version 10 makes any later host
					// command at version 10 or below be skipped.
					switch (cmd) {
					case 1:
						if (httpDnsEnabled) {
							hostCommands.add(new CommandInfo(cmd, version, args));
						}
						break;
					// Force-local discards every host command queued so far and blocks 1, 3 and 4
					// until a later command 6.
					case 2:
						hostCommands.clear();
						hostCommands.add(new CommandInfo(cmd, version, args));
						httpDnsEnabled = false;
						break;
					case 3:
						if (httpDnsEnabled) {
							// Earlier command-3 entries are picked out as superseded before the
							// new one is queued.
							ValueUtils.removeMatching(hostCommands, new ResetIpListFilter(cmd, version));
							hostCommands.add(new CommandInfo(cmd, version, args));
						}
						break;
					case 4:
						if (httpDnsEnabled) {
							ValueUtils.removeMatching(hostCommands, new DirectUnitSetFilter(cmd, version));
							hostCommands.add(new CommandInfo(cmd, version, args));
						}
						break;
					case 5:
						ValueUtils.removeMatching(globalCommands, new ResetDomainListFilter(cmd, version));
						globalCommands.add(new CommandInfo(cmd, version, args));
						break;
					case 6:
						// Resume is queued even while disabled, and it re-enables the queuing of
						// later 1, 3 and 4 commands.
						hostCommands.add(new CommandInfo(cmd, version, args));
						httpDnsEnabled = true;
						break;
					default:
						break;
					}
				}
				// Only command 5 ever reaches this list; the other labels only affect the log
				// text.
				List<CommandInfo> globalList = CollectionsKt.toList(globalCommands);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler", "available global commands is " + globalList, null, null, 12);
				for (CommandInfo next : globalList) {
					StringBuilder message = new StringBuilder();
					message.append("execute Global Command:");
					switch (next.cmd) {
					case 1:
						message.append("CMD_RESET_DN_UNIT_SET_1");
						break;
					case 2:
						message.append("CMD_FORCE_LOCAL_DNS_2");
						break;
					case 3:
						message.append("CMD_RESET_IP_LIST_3");
						break;
					case 4:
						message.append("CMD_DIRECT_DN_UNIT_SET_4");
						break;
					case 5:
						message.append("CMD_RESET_DN_LIST_5");
						break;
					case 6:
						message.append("CMD_RESUME_HTTP_DNS_6");
						break;
					default:
							message.append(next.cmd);
							break;
						}
						message.append(" info:");
						message.append(next);
						Logger.d(commandVersionStore.logger, "Glsb Command Handler", message.toString(), null, null, 12);
					// The lock serializes resets across handlers sharing this store. The global
					// version is stored only when the reset reports success, so a failed reset
					// lets the same version pass next time.
					synchronized (commandVersionStore.lock) {
						if (next.cmd == 5) {
							if (new DomainListReset(commandVersionStore.core, true).invoke()) {
								commandVersionStore.prefs.edit().putLong("gslb_cmd_ver_global", next.version).apply();
							}
						}
					}
				}
				List<CommandInfo> hostList = CollectionsKt.toList(hostCommands);
				Logger.d(commandVersionStore.logger, "Glsb Command Handler", "available host commands is " + hostList, null, null, 12);
				// Every continue below skips setHostVersion, so a failed command keeps the old
				// stored version and is accepted again by a later run.
				for (CommandInfo hostCommand : hostList) {
					// The white list is checked for each command even though the host is the same
					// throughout the loop.
					if (!commandVersionStore.core.isInWhiteList(host)) {
						Logger.d(commandVersionStore.logger, "Glsb Command Handler", "ignore host cmd by not in the white list", null, null, 12);
						continue;
					}
					StringBuilder message = new StringBuilder();
					message.append("will execute host cmd:");
					switch (hostCommand.cmd) {
					case 1:
						message.append("CMD_RESET_DN_UNIT_SET_1");
						break;
					case 2:
						message.append("CMD_FORCE_LOCAL_DNS_2");
						break;
					case 3:
						message.append("CMD_RESET_IP_LIST_3");
						break;
					case 4:
						message.append("CMD_DIRECT_DN_UNIT_SET_4");
						break;
					case 5:
						message.append("CMD_RESET_DN_LIST_5");
						break;
					case 6:
						message.append("CMD_RESUME_HTTP_DNS_6");
						break;
					default:
							message.append(hostCommand.cmd);
							break;
						}
						message.append(" info:");
						message.append(hostCommand);
						Logger.d(commandVersionStore.logger, "Glsb Command Handler", message.toString(), null, null, 12);
						if (hostCommand.cmd != 6) {
							switch (hostCommand.cmd) {
						case 1: {
							DnsCacheManager dnsCacheManager = commandVersionStore.core.cacheManager;
							// Commands 1 and 3 both refresh the host. They differ only in the
							// fourth flag, which is true here and false for command 3.
							if (dnsCacheManager == null || !DnsCacheManager.refresh(dnsCacheManager, host, false, true, true, null, 16)) {
								continue;
							}
							break;
						}
						case 2: {
							// The flag is persisted, so a later run starts with HTTP DNS disabled
							// for this host.
							commandVersionStore.prefs.edit().putBoolean("gslb_force_local_dns_" + host, true).apply();
							break;
						}
						case 3: {
							DnsCacheManager dnsCacheManager = commandVersionStore.core.cacheManager;
							if (dnsCacheManager == null || !DnsCacheManager.refresh(dnsCacheManager, host, false, true, false, null, 16)) {
								continue;
							}
							break;
						}
						case 4: {
							List<String> args = hostCommand.args;
							// The direct unit set needs at least three arguments, but only the
							// first is used below, as the unit set.
							if (ValueUtils.toInt(args != null ? Integer.valueOf(args.size()) : null) < 3) {
								continue;
							}
							HttpDnsCore httpDnsCore = commandVersionStore.core;
							if (args == null) {
								Intrinsics.throwNpe();
								throw null;
							}
							String unitSet = ValueUtils.textOf(args.get(0));
							// the directly set unit expires after one hour
							long expiredTime = TimeUtil.now() + 3600000L;
							// The route type only appears in the log message below.
							String type = String.valueOf(RouteType.TYPE_HTTP.value);
							if (type == null) {
								Intrinsics.checkNotNullParameter(type, "type");
								throw null;
							}
							DnsCacheManager dnsCacheManager = httpDnsCore.cacheManager;
							boolean saved;
							if (dnsCacheManager != null) {
								DomainUnitStore unitStore = dnsCacheManager.domainUnitStore;
								// An empty host or unit set saves nothing, so no refresh happens
								// and the version is not stored.
								if (host.length() != 0 && unitSet.length() != 0) {
									Logger.log(unitStore.logger.getValue(), DomainUnitStore.TAG,
											"directSave. host:" + host + ", dnUnitSet:" + unitSet + ", expiredTime:" + expiredTime
													+ ",type:" + type + " , sync:true", null, null, 12);
									// The entity is written to the database under the store's
									// cache key, then put into the in-memory cache.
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
							DnsCacheManager refreshManager;
							boolean refreshed;
							if (saved && (refreshManager = httpDnsCore.cacheManager) != null) {
								refreshed = DnsCacheManager.refresh(refreshManager, host, false, true, false, null, 16);
							} else {
								refreshed = false;
							}
							if (!refreshed) {
								continue;
							}
							break;
						}
						// Codes other than 1 to 4 and 6 never store a version.
						default:
							continue;
						}
					} else {
						// Resume clears the persisted force-local flag for the host.
						commandVersionStore.prefs.edit().putBoolean("gslb_force_local_dns_" + host, false).apply();
					}
					// The version is persisted after each successful command. Because the list is
					// sorted ascending, the stored value only grows within a run.
					commandVersionStore.setHostVersion(commandVersionStore.prefs, host, hostCommand.version);
				}
			} finally {
				// Cleared also when a line or the URL makes the run throw, so later runs for the key
				// still apply.
				this.store.pendingCommands.remove(this.key);
			}
		}
	}

	public CommandHandler(CommandVersionStore store, String key, String value, Uri url, List commands) {
		this.store = store;
		this.key = key;
		this.value = value;
		this.url = url;
		this.commands = commands;
	}
}
