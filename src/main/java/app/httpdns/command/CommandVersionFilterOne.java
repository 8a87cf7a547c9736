package app.httpdns.command;

import d.p.b.l;
import d.p.c.g;
import d.p.c.h;

/**
 * Matches commands with the same code at or below the given version, so newer ones are kept.
 */
public final class CommandVersionFilterOne extends h implements l<CommandInfo, Boolean> {

	public final int cmd;

	public final long version;

	@Override
	public Boolean invoke(CommandInfo commandInfo) {
		if (commandInfo != null) {
			return commandInfo.cmd == this.cmd && commandInfo.version <= this.version;
		}
		g.g("it");
		throw null;
	}

	public CommandVersionFilterOne(int i, long j) {
		super(1);
		this.cmd = i;
		this.version = j;
	}
}
