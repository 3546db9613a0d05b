/*
 * Describes one custom user field: its title, value type, visibility and search flags, and the
 * choices it offers.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class CustomFieldDto(
        val id: Int,
        val title: String,
        val shortTitle: String?,
        val valueType: String,
        val mandatory: Boolean = false,
        val showOnOnboarding: Boolean = false,
        val `public`: Boolean = true,
        val searchable: Boolean,
        val choices: List<ChoiceDto> = emptyList()
)
