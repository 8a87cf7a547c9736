// Stand-in for the obfuscated alias of kotlin.Lazy.
package d;

import kotlin.Lazy;

public interface c_2<T> extends Lazy<T> {
}
