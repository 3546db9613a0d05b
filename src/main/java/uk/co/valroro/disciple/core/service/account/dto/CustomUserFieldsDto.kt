/*
 * Wraps a list of custom field definitions, which is empty when none are given.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class CustomUserFieldsDto(
        val customUserFields: List<CustomFieldDto> = emptyList()
)
