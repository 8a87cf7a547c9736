// Stand-in for the obfuscated alias of kotlin.jvm.internal.Intrinsics; hands on to kotlin-stdlib.
package d.p.c;

import kotlin.jvm.internal.Intrinsics;

public final class g {
    private g() {
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void f() {
        Intrinsics.throwNpe();
    }

    public static void g(String paramName) {
        Intrinsics.checkNotNullParameter(null, paramName);
    }
}
