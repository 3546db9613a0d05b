package uk.co.valroro.disciple.core.service.members.dto

/**
 * A choice of an enum field: the value sent to the search and the label shown.
 */
data class FieldOption(
        val value: Any? = null,
        val label: String = ""
)
