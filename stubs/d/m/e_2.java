// Stand-in for the obfuscated alias of kotlin.collections.CollectionsKt; hands on to kotlin-stdlib.
package d.m;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class e_2 {
    private e_2() {
    }

    public static <T> List<T> o(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    public static <T> List<T> p(Iterable<? extends T> items, int count) {
        return CollectionsKt.take(items, count);
    }

    public static <T> List<T> r(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }

    public static <T> List<T> v(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }
}
