// Stand-in for the obfuscated alias of kotlin.text.StringsKt (contains with its default-argument mask).
package d.t;

import kotlin.text.StringsKt;

public final class k {
    private k() {
    }

    public static boolean a(CharSequence text, CharSequence other, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return StringsKt.contains(text, other, ignoreCase);
    }
}
