package app.config.dynamic.api

import app.config.dynamic.CloudConfig
import app.config.dynamic.query.ConfigQuery
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/** Turns a config query into the value a config interface method returns. */
interface CallAdapter<T, R> {
    fun adapt(query: ConfigQuery): R?

    abstract class Factory {
        /** An adapter for methods returning [type], or null when this factory does not handle it. */
        abstract fun createCallAdapter(type: Type, annotations: Array<Annotation>, config: CloudConfig): CallAdapter<*, *>?

        protected fun getRawType(type: Type): Class<*> = when (type) {
            is Class<*> -> type
            is ParameterizedType -> getRawType(type.rawType)
            is WildcardType -> getRawType(type.upperBounds[0])
            else -> Any::class.java
        }

        // A wildcard argument gives its upper bound; e.g. ? extends Foo gives Foo. index must be
        // within the type's arguments.
        protected fun getParameterUpperBound(index: Int, type: ParameterizedType): Type =
            type.actualTypeArguments[index].let { if (it is WildcardType) it.upperBounds[0] else it }
    }
}
