// Stand-in for the obfuscated alias of kotlin.text.Charsets.
package d.t;

import java.nio.charset.Charset;

public final class a {
    public static final Charset a = kotlin.text.Charsets.UTF_8;

    private a() {
    }
}
