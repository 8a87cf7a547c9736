// Stand-in for the obfuscated alias of kotlin.jvm.internal.PropertyReference1Impl; hands on to kotlin-stdlib.
package d.p.c;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KDeclarationContainer;

public class m extends PropertyReference1Impl implements d.r.f_2 {
    public m(KDeclarationContainer owner, String name, String signature) {
        super(owner, name, signature);
    }
}
