/*
 * Plan restrictions count only when the list holds at least one non-null entry; a null list counts
 * as none.
 */
package billing2

import com.google.gson.annotations.SerializedName

interface SubscriptionRestrictions {
    val subscriptionPlanRestrictions: List<PlanRestrictionDto>?

    fun hasPlanRestrictions(): Boolean = subscriptionPlanRestrictions
        .orEmpty()
        .filterNotNull()
        .isNotEmpty()

    data class PlanRestrictionDto(
        @SerializedName("subscription") val subscription: SubscriptionPlanDto? = null,
    )
}
