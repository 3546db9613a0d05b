/*
 * Marketing consent flags for an account; every flag defaults to false when omitted.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class MarketingPreferences(
    val globalOptIn: Boolean = false,
    val digestEmail: Boolean = false,
    val globalOptInCanAsk: Boolean = false,
    val globalOptInCanAskModal: Boolean = false
)
