/*
 * Carries an optional WHERE clause and its ? arguments; leaving both null selects every row.
 */
package cloudconfig.db

class QueryParams(val selection: String? = null, val selectionArgs: Array<String>? = null)
