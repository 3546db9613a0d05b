package uk.co.valroro.disciple.core.service.account.dto

/**
 * One mailing list and whether the user has opted out of it.
 */
data class MailingItemDto(
    val id: Int,
    val name: String,
    val optOut: Boolean
)
