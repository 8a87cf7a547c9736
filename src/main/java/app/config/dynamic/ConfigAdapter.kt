/*
 * The adapter behind config interface methods: adapt loads now or defers into a ConfigCall, load
 * asks CloudConfig for the provider of the query's code and type, maps every row through toEntity
 * and hands the list to adaptResult, which subclasses may override and which defaults to
 * ResultAdapter.DEFAULT.
 */
package app.config.dynamic

import app.config.dynamic.api.CallAdapter
import app.config.dynamic.call.ConfigCall
import app.config.dynamic.query.ConfigQuery
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type

/**
 * Loads a query through the provider of its config, turns database rows into [entityType] (column
 * data<n> into the constructor's n-th parameter) and shapes the result; wrapped in a ConfigCall when
 * [isList].
 */
open class ConfigAdapter<T, R>(
    private val cloudConfig: CloudConfig,
    private val type: Type,
    private val entityType: Type,
    private val isList: Boolean
) : CallAdapter<T, R> {

    @Suppress("UNCHECKED_CAST")
    override fun adapt(query: ConfigQuery): R? = if (isList) ConfigCall { load(query) } as R else load(query)

    private fun load(query: ConfigQuery): R? {
        // The !! throws NullPointerException when no provider exists for that config code and
        // type.
        val rows = cloudConfig.getProvider(query.configCode, query.configType)!!.load(query)
        return adaptResult(query, rows.map { toEntity(it) })
    }

    open fun <ResultT, ReturnT> adaptResult(callInfo: ConfigQuery, result: List<ResultT>?): ReturnT? =
        ResultAdapter.DEFAULT.adapt(callInfo, result)

    private fun toEntity(row: Any?): Any? {
        val cls = entityType as? Class<*>
        // Rows that are not CoreEntity, an entityType that is not a plain Class, or rows already
        // of that class pass through unchanged.
        if (row !is CoreEntity || cls == null || cls.isInstance(row)) return row
        // getConstructors gives only public constructors; the non-synthetic one with the most
        // parameters is used, and with none the row is returned as is.
        val constructor = cls.constructors.filter { !it.isSynthetic }.maxByOrNull { it.parameterCount } ?: return row
        val columns = row.columns()
        // Parameter i takes column i, null past the end; columns ["7","x"] into (Int, Long?,
        // String?) give 7, null ("x" is no number), null.
        return constructor.newInstance(*Array(constructor.parameterCount) { i ->
            val text = columns.getOrNull(i)
            when (constructor.parameterTypes[i]) {
                // Primitive Int and Long fall back to 0 because newInstance cannot pass null for a
                // primitive; boxed types keep null.
                Int::class.javaPrimitiveType -> text?.toIntOrNull() ?: 0
                Int::class.javaObjectType -> text?.toIntOrNull()
                Long::class.javaPrimitiveType -> text?.toLongOrNull() ?: 0L
                Long::class.javaObjectType -> text?.toLongOrNull()
                else -> text
            }
        })
    }
}
