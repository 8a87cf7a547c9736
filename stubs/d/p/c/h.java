// Stand-in for the obfuscated alias of kotlin.jvm.internal.Lambda: a plain abstract class with its arity.
package d.p.c;

import java.io.Serializable;

public abstract class h implements Serializable {
    private final int arity;

    public h(int arity) {
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }
}
