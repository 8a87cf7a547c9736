package app.config.dynamic

/** A query key to its CoreEntity column: "n" is data<n>, other keys are column names already. */
internal object ColumnNameFormatter : (String) -> CharSequence {
    /**
     * Only all-digit keys change: "3" gives "data3", while "" and "3a" stay as they are.
     */
    override fun invoke(key: String): CharSequence = if (key.isNotEmpty() && key.all { it.isDigit() }) "data$key" else key
}
