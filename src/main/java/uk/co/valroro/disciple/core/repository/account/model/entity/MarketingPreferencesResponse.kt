/*
 * Wraps a single MarketingPreferences value as the body of a response.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class MarketingPreferencesResponse(
    val marketingPreferences: MarketingPreferences
)
