/*
 * Defines how a list of loader results becomes the value that a query returns.
 */
package app.config.dynamic

import app.config.dynamic.query.ConfigQuery

interface ResultAdapter {
    fun <ResultT, ReturnT> adapt(query: ConfigQuery, results: List<ResultT?>?): ReturnT

    companion object {
        val DEFAULT = object : ResultAdapter {
            @Suppress("UNCHECKED_CAST")
            override fun <ResultT, ReturnT> adapt(
                query: ConfigQuery,
                results: List<ResultT?>?
            ): ReturnT {
                // Null or empty results fall back to query.data, which is wrapped in a one-item
                // list unless it is already a List.
                val data = if (results.isNullOrEmpty()) when (query.data) {
                    null -> null
                    is List<*> -> query.data as List<ResultT>?
                    else -> listOf(query.data) as List<ResultT>?
                } else results

                return when {
                    // When typeArgs[1] is List, the whole list is returned; otherwise the first
                    // element is returned, or null.
                    List::class.java == query.typeArgs[1] -> data
                    data.isNullOrEmpty() -> null
                    else -> data[0]
                } as ReturnT
            }
        }
    }
}
