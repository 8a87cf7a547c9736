/*
 * Declares two parameter annotations and a ParamAdapterFactory that claims only them, building for
 * each annotated parameter an adapter that writes the argument into the ConfigQuery. Runtime
 * retention lets the factory see the annotations by reflection.
 */
package app.config.dynamic

import app.config.dynamic.adapter.ConfigAdapter
import app.config.dynamic.query.ConfigQuery
import cloudconfig.adapter.ParamAdapterFactory
import java.lang.reflect.Method
import java.lang.reflect.Type

/** The parameter annotations of config interfaces: a column equal to, or containing, the argument. */
object ParamAdapterHolder {
    @Target(AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class QueryEquals(val value: String)

    @Target(AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class QueryLike(val value: String)

    /** Stores the argument under the annotation's key in the query's params and conditions. */
    val factory: ParamAdapterFactory = object : ParamAdapterFactory {
        override fun supports(annotation: Annotation) = annotation is QueryEquals || annotation is QueryLike

        override fun <T> createAdapter(
            cloudConfig: CloudConfig, method: Method, index: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation
        ): ConfigAdapter<T> = object : ConfigAdapter<T>() {
            override fun apply(query: ConfigQuery, value: T?) {
                val key = if (annotation is QueryEquals) annotation.value else (annotation as QueryLike).value
                query.params[key] = value
                // A null argument is still recorded in params but adds no condition, so it does
                // not filter rows.
                if (value == null) return
                // Conditions hold the argument's string form; @QueryEquals("data1") with "CN" sets
                // equalsConditions["data1"] to "CN".
                if (annotation is QueryEquals) query.equalsConditions[key] = "$value" else query.likeConditions[key] = "$value"
            }
        }
    }
}
