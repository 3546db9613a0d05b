package uk.co.valroro.disciple.core.service.account.dto

/**
 * The referral link the user can share.
 */
data class InviteLink(
        val url: String?
)
