// Stand-in for the obfuscated alias of kotlin.reflect.KProperty.
package d.r;

import kotlin.reflect.KProperty;

public interface f_2<R> extends KProperty<R> {
}
