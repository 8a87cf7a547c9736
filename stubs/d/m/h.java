// Stand-in for the obfuscated alias of kotlin.collections.EmptyList.
package d.m;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class h {
    public static final List a_4 = CollectionsKt.emptyList();

    private h() {
    }
}
