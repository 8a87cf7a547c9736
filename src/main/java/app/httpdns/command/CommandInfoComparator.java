/*
 * Orders commands by ascending version; passing any object other than CommandInfo throws
 * ClassCastException.
 */
package app.httpdns.command;

import java.util.Comparator;

import lib.common.util.helpers.ValueUtils;

public final class CommandInfoComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T t, T t2) {
		return ValueUtils.compareValues(((CommandInfo) t).version, ((CommandInfo) t2).version);
	}
}
