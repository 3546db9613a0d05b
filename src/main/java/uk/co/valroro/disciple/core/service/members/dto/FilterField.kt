package uk.co.valroro.disciple.core.service.members.dto

/**
 * A field of a search filter: its type ("hidden", "number", "string", "enum", ...), its preset
 * value, the options of an enum field, and the fields it is shown only with.
 */
data class FilterField(
        val type: String? = null,
        val name: String,
        val label: String? = null,
        val value: Any? = null,
        val onlyIfField: List<FieldOnlyIfField>? = null,
        val options: List<FieldOption>? = null
)
