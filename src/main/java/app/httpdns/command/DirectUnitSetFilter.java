/*
 * Predicate for command lists that matches entries with the same code and a version no newer than
 * its own. CommandHandler uses it to pick out queued direct unit-set commands superseded by a
 * newer one. A null entry throws.
 */
package app.httpdns.command;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DirectUnitSetFilter extends Lambda<Boolean> implements Function1<CommandInfo, Boolean> {

	public final int cmd;

	public final long version;

	@Override
	public Boolean invoke(CommandInfo commandInfo) {
		if (commandInfo == null) {
			Intrinsics.checkNotNullParameter(commandInfo, "it");
			throw null;
		}
		return commandInfo.cmd == this.cmd && commandInfo.version <= this.version;
	}

	public DirectUnitSetFilter(int cmd, long version) {
		super(1);
		this.cmd = cmd;
		this.version = version;
	}
}
