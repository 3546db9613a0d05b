/*
 * Request body naming the email a password reset goes to.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class PasswordResetParamDto(
    val email: String
)
