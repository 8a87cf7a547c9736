package app.config.dynamic.query

import java.lang.reflect.Type

/**
 * One read of a config: its code and type, [typeArgs] = [entity type, raw return type], the
 * method's arguments by key, the = and LIKE conditions, and [data], the value an unannotated
 * argument gives (returned when nothing is found).
 */
class ConfigQuery(val configCode: String, val configType: Int, val typeArgs: Array<Type>) {
    /**
     * Keeps the order in which adapters added the arguments.
     */
    val params: MutableMap<String, Any?> = LinkedHashMap()
    var data: Any? = null
    /**
     * Both condition maps keep the order in which conditions were added.
     */
    val equalsConditions: MutableMap<String, String> = LinkedHashMap()
    val likeConditions: MutableMap<String, String> = LinkedHashMap()
}
