package uk.co.valroro.disciple.core.service.members.dto

/**
 * Shows a field only while the named field has this value (one value or a list of them), or, with
 * no value, while the named field is set at all.
 */
data class FieldOnlyIfField(
        val name: String?,
        val value: Any? = null
)
