/*
 * Request body carrying email and password for signing in.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class LoginParamDto(
    val email: String,
    val password: String
)
