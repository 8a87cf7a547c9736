/*
 * Value holder for one parsed command: its numeric code, its version and the arguments after the
 * first two fields. Equality and hashing use all three fields, so two commands match only when
 * their code, version and argument list are all equal.
 */
package app.httpdns.command;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandInfo {

	public final int cmd;

	public final long version;

	@Nullable
	public final List<String> args;


	public CommandInfo(int cmd, long version, @Nullable List<String> args) {
		this.cmd = cmd;
		this.version = version;
		this.args = args;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this != obj) {
			if (obj instanceof CommandInfo) {
				CommandInfo other = (CommandInfo) obj;
				if (this.cmd == other.cmd) {
					if (this.version == other.version && Intrinsics.areEqual(this.args, other.args)) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int i = this.cmd * 31;
		long j = this.version;
		// A null argument list hashes as 0, and the version is folded to 32 bits by XOR of its
		// halves before mixing.
		int hashCode = this.args != null ? this.args.hashCode() : 0;
		return (((i + ((int) (j ^ (j >>> 32)))) * 31) + hashCode);
	}

	@Override
	@NotNull
	public String toString() {
		return "CommandInfo(cmd=" + this.cmd + ", version=" + this.version + ", args=" + this.args + ")";
	}
}
