// Stand-in for the obfuscated alias of kotlin.jvm.internal.DefaultConstructorMarker.
package d.p.c;

public final class f_2 {
    private f_2() {
    }
}
