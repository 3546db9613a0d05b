/*
 * Describes one custom profile field and its list of allowed choices.
 */
package uk.co.valroro.disciple.core.service.friendaccount.dto

import java.util.Collections as EmptyLists

/**
 * Options left out make the field public, but not mandatory, searchable or shown during
 * onboarding, and give it no choices.
 */
data class CustomFieldDto(
        // mandatory fields
        val id: Int,
        val title: String,
        val shortTitle: String?,
        val valueType: String,
        // optional fields
        val mandatory: Boolean = false,
        val showOnOnboarding: Boolean = false,
        val public: Boolean = true,
        val searchable: Boolean = false,
        val choices: List<ChoiceDto> = EmptyLists.emptyList<ChoiceDto>()
)
