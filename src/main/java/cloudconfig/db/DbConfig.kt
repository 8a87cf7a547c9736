package cloudconfig.db

/** A config database: its file name, version and the entity tables it holds. */
class DbConfig(val name: String, val version: Int, vararg val entities: Class<*>)
