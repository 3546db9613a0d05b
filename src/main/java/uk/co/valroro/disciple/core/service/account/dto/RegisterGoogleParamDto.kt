package uk.co.valroro.disciple.core.service.account.dto

/**
 * A registration with a Google sign-in token, with the legal document versions the user accepted.
 */
data class RegisterGoogleParamDto(
    val displayName: String,
    val googleToken: String,
    val redirectUrl: String?,
    val privacyPolicyVersion: Int,
    val termsConditionsVersion: Int
)
