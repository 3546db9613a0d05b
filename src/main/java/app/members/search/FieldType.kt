/*
 * Parses lowercase field type strings into FieldType values, returning null for null or
 * unrecognised strings.
 */
package app.members.search

enum class FieldType {
    NUMBER, LIST, STRING, BOOLEAN, HIDDEN;

    class FieldTypeParser {
        fun fromString(type: String?): FieldType? {
            // The string "enum" maps to LIST.
            return when (type) {
                "hidden" -> FieldType.HIDDEN
                "number" -> FieldType.NUMBER
                "string" -> FieldType.STRING
                "enum"   -> FieldType.LIST
                "boolean" -> FieldType.BOOLEAN
                else -> null
            }
        }
    }
}
