/*
 * Null defaults and thin wrappers over Kotlin standard library functions for list removal, list
 * creation, comparison and lazy values.
 */
package lib.common.util.helpers;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Small value helpers used by the HTTP DNS code; each hands on to kotlin-stdlib.
 */
public final class ValueUtils {
	private ValueUtils() {
	}

	public static <T> boolean removeMatching(List<T> list, Function1<? super T, Boolean> predicate) {
		// Removes every element the predicate accepts, in place; true only if something was
		// removed.
		return CollectionsKt.removeAll(list, predicate);
	}

	public static int toInt(Integer value) {
		// Null becomes 0.
		return value == null ? 0 : value;
	}

	public static String textOf(String text) {
		// Null becomes an empty string.
		return text == null ? "" : text;
	}

	public static <T> List<T> listOf(T element) {
		return CollectionsKt.listOf(element);
	}

	public static <T extends Comparable<?>> int compareValues(T first, T second) {
		// Nulls sort before any value; otherwise the natural order decides.
		return ComparisonsKt.compareValues(first, second);
	}

	public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
		return LazyKt.lazy(initializer);
	}
}
