/*
 * Sign-in request body with a Google token; redirectUrl may be null.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class LoginGoogleParamDto(
    val googleToken: String,
    val redirectUrl: String?
)
