package app.httpdns.command;

import d.p.b.l;
import d.p.c.g;
import d.p.c.h;

/**
 * Matches the same code at or below the given version; used to drop older command 4 entries before
 * the new one.
 */
public final class CommandVersionFilterTwo extends h implements l<CommandInfo, Boolean> {

	public final int cmd;

	public final long version;

	@Override
	public Boolean invoke(CommandInfo commandInfo) {
		if (commandInfo == null) {
			g.g("it");
			throw null;
		}
		return commandInfo.cmd == this.cmd && commandInfo.version <= this.version;
	}

	public CommandVersionFilterTwo(int i, long j) {
		super(1);
		this.cmd = i;
		this.version = j;
	}
}
