/*
 * Request data for updating an account, where every profile field defaults to null.
 */
package uk.co.valroro.disciple.core.service.account.dto

import org.joda.time.DateTime

/**
 * onboardingCompleted is the only mutable field and defaults to true when omitted.
 */
data class UpdateAccountRequestDto (
    val bornAt: DateTime? = null,
    val sex: String? = null,
    val location: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    var onboardingCompleted : Boolean = true

)
