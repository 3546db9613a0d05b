/*
 * Wraps an optional pair of strings, which is null when built without arguments.
 */
package settings2

class ValueHolder(val values: Pair<String, String>? = null)
