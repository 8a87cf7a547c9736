// Stand-in for the obfuscated alias of kotlin.jvm.functions.Function2.
package d.p.b;

import kotlin.jvm.functions.Function2;

public interface p<P1, P2, R> extends Function2<P1, P2, R> {
}
