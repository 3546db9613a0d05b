package uk.co.valroro.disciple.core.service.account.dto

/**
 * The account's avatar image with its versions keyed by version name.
 */
data class AccountAvatarDto(
        val id: Long? = null,
        val versions: Map<String, AccountImageVersionDto> = emptyMap()
)
