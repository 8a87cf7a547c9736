/*
 * Predicate matching list entries with this filter's code and a version at or below its own.
 * CommandHandler uses it to pick out earlier IP-list resets before queuing a newer one. A null
 * entry throws.
 */
package app.httpdns.command;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ResetIpListFilter extends Lambda<Boolean> implements Function1<CommandInfo, Boolean> {

	public final int cmd;

	public final long version;

	@Override
	public Boolean invoke(CommandInfo commandInfo) {
		if (commandInfo != null) {
			return commandInfo.cmd == this.cmd && commandInfo.version <= this.version;
		}
		Intrinsics.checkNotNullParameter(commandInfo, "it");
		throw null;
	}

	public ResetIpListFilter(int cmd, long version) {
		super(1);
		this.cmd = cmd;
		this.version = version;
	}
}
