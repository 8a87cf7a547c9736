// Stand-in for the obfuscated alias of kotlin.jvm.internal.Reflection; hands on to kotlin-stdlib.
package d.p.c;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KProperty1;

public final class p {
    private p() {
    }

    public static KClass a(Class<?> javaClass) {
        return Reflection.getOrCreateKotlinClass(javaClass);
    }

    public static KProperty1 c(PropertyReference1 reference) {
        return Reflection.property1(reference);
    }
}
