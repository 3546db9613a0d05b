package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * Versions of the privacy policy and terms the user last agreed to.
 */
data class AgreedLegal(
    val privacyPolicyVersion: Int,
    val termsConditionsVersion: Int
)
