/*
 * Kinds of value a custom user field can hold, parsed by exact wire name. Null or unknown names
 * fall back to SHORT.
 */
package uk.co.valroro.disciple.core.kernel.model.value

/**
 * Kind of value a custom user field holds.
 */
enum class ValueType(val value: String) {
    SHORT("short"),
    LONG("long"),
    NUMBER("number"),
    DATE("date"),
    URL("url"),
    MULTIPLE("multiple");

    companion object {
        /**
         * Matches the wire value; an unknown type is read as short text.
         */
        fun getByName(name: String?): ValueType = values().firstOrNull { it.value == name } ?: SHORT
    }
}
