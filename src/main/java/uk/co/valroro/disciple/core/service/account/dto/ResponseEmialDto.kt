/*
 * Holds one boolean, requiresConfirmation, as a response data object.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class ResponseEmialDto(
    val requiresConfirmation: Boolean
)
