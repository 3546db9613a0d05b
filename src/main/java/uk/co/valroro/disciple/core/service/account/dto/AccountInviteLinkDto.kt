/*
 * Wraps one nullable InviteLink in a property literally named invite_link.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class AccountInviteLinkDto(
	val invite_link: InviteLink?
)
