/*
 * Holds one event button as parsed by Gson. Every field is nullable, and the plan restrictions
 * satisfy the SubscriptionRestrictions interface by overriding its property.
 */
package uk.co.valroro.disciple.core.service.events.dto

import billing2.SubscriptionRestrictions
import com.google.gson.annotations.SerializedName

data class EventButtonDto(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("secret")
    val secret: Boolean? = null,
    @SerializedName("subscription_plan_restrictions")
    override val subscriptionPlanRestrictions: List<SubscriptionRestrictions.PlanRestrictionDto>? = null
) : SubscriptionRestrictions
