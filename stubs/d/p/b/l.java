// Stand-in for the obfuscated alias of kotlin.jvm.functions.Function1.
package d.p.b;

import kotlin.jvm.functions.Function1;

public interface l<P1, R> extends Function1<P1, R> {
}
