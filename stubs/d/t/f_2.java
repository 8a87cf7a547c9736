// Stand-in for the obfuscated alias of kotlin.text.Regex; wraps the real one.
package d.t;

import java.util.List;
import kotlin.text.Regex;

public final class f_2 {
    private final Regex regex;

    public f_2(String pattern) {
        regex = new Regex(pattern);
    }

    public List<String> d(CharSequence input, int limit) {
        return regex.split(input, limit);
    }
}
