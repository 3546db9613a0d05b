package uk.co.valroro.disciple.core.service.account.dto

/**
 * The code from a magic link email, exchanged for a session.
 */
data class MagicLinkParamDto(
    val code: String
)
