// Stand-in for the obfuscated alias of kotlin.jvm.functions.Function0.
package d.p.b;

import kotlin.jvm.functions.Function0;

public interface a<R> extends Function0<R> {
}
