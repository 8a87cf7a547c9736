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
		return CollectionsKt.removeAll(list, predicate);
	}

	public static int toInt(Integer value) {
		return value == null ? 0 : value;
	}

	public static String textOf(String text) {
		return text == null ? "" : text;
	}

	public static <T> List<T> listOf(T element) {
		return CollectionsKt.listOf(element);
	}

	public static <T extends Comparable<?>> int compareValues(T first, T second) {
		return ComparisonsKt.compareValues(first, second);
	}

	public static <T> d.c_2<T> lazy(Function0<? extends T> initializer) {
		final Lazy<T> lazy = LazyKt.lazy(initializer);
		return new d.c_2<T>() {
			@Override
			public T getValue() {
				return lazy.getValue();
			}

			@Override
			public boolean isInitialized() {
				return lazy.isInitialized();
			}
		};
	}
}
