/*
 * Holds agreed privacy and terms version numbers; only termsConditionsVersion is reassignable.
 */
package uk.co.valroro.disciple.core.service.startup.dto

data class UserAgreedLegalDto(val privacyPolicyVersion: Int, var termsConditionsVersion: Int)
