package uk.co.valroro.disciple.core.service.account.dto

/**
 * A registration by email, with the legal document versions the user accepted on the way.
 */
data class RegisterParamDto(
    val email: String,
    val password: String,
    val privacyPolicyVersion: Int,
    val termsConditionsVersion: Int
)
