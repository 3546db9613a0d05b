package uk.co.valroro.disciple.core.service.friendaccount.dto

import lf.EmptyLists

/**
 * Defaults to an empty list, so constructing without arguments never gives null.
 */
data class CustomUserFieldsDto(val customUserFields: List<CustomFieldDto> = EmptyLists.emptyList())
