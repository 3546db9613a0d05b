/*
 * Holds the privacy policy and terms and conditions version numbers that a user agreed to.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class AgreedLegalDto(
    val privacyPolicyVersion: Int,
    var termsConditionsVersion: Int
)
