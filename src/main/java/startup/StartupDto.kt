/*
 * Gson model of the startup reply listing what the user owns: store subscriptions, products,
 * on-hold purchases and web subscriptions. Each field is nullable with a null default, so missing
 * JSON keys leave it null. Only the store subscriptions and a lookup of web subscriptions by plan
 * name are public. A web subscription counts as active by checking its raw fields against the
 * current clock.
 */
package startup

import com.google.gson.annotations.SerializedName
import java.time.OffsetDateTime

data class StartupDto(
    @SerializedName("on_hold_android_subscription_purchases") private val onHoldAndroidSubscriptionPurchases: List<Any>? = null,
    @SerializedName("owned_products") private val ownedProducts: List<Any>? = null,
    @SerializedName("owned_subscriptions") val ownedSubscriptions: List<OwnedSubscription>? = null,
    @SerializedName("owned_web_subscriptions") private val ownedWebSubscriptions: List<OwnedWebSubscription>? = null
) {

    /**
     * A null list acts as empty and null entries are dropped, then the first entry whose plan name
     * equals planName is returned, or null. An entry with no web_subscription or a null name never
     * matches, since planName cannot be null.
     */
    fun findByPlanName(planName: String): OwnedWebSubscription? =
        ownedWebSubscriptions.orEmpty().filterNotNull().find { it.webSubscription?.name == planName }

    data class OwnedWebSubscription(
        @SerializedName("cancelled_at") private val cancelledAt: Any? = null,
        @SerializedName("current_period_end") private val currentPeriodEnd: String? = null,
        @SerializedName("ended_at") private val endedAt: Any? = null,
        @SerializedName("id") private val id: Int? = null,
        @SerializedName("trial_end") private val trialEnd: Any? = null,
        @SerializedName("web_subscription") val webSubscription: WebSubscription? = null,
        @SerializedName("web_subscription_id") private val webSubscriptionId: Int? = null
    ) {
        /**
         * True only when current_period_end and cancelled_at are both present and the period end
         * is later than now. With an end one day ahead but no cancelled_at, the result is false.
         * The null check on currentPeriodEnd comes first and short-circuits, so parsing never sees
         * null.
         */
        val isActive: Boolean
            get() = currentPeriodEnd != null && cancelledAt != null && isPeriodEndAfterNow(currentPeriodEnd)

        fun isPeriodEndAfterNow(currentPeriodEnd: String?): Boolean {
            // Read at every call, so the same object can turn from active to inactive as time
            // passes.
            val now = OffsetDateTime.now()
            // Parsing needs ISO-8601 text with an offset such as Z or +01:00. Text without an
            // offset, or otherwise malformed, throws DateTimeParseException out of isActive.
            return OffsetDateTime.parse(currentPeriodEnd).isAfter(now)
        }

        data class WebSubscription(
            @SerializedName("currency") private val currency: String? = null,
            @SerializedName("description") private val description: String? = null,
            @SerializedName("id") private val id: Int? = null,
            @SerializedName("interval_count") private val intervalCount: Int? = null,
            @SerializedName("interval_period") private val intervalPeriod: String? = null,
            @SerializedName("name") val name: String? = null,
            @SerializedName("position") private val position: Int? = null,
            @SerializedName("price_in_cents") private val priceInCents: Int? = null,
            @SerializedName("trial_period_days") private val trialPeriodDays: Int? = null
        )
    }

    /**
     * Both timestamps stay as raw strings and are never parsed here.
     */
    data class OwnedSubscription(
        @SerializedName("expires_at") private val expiresAt: String? = null,
        @SerializedName("started_at") private val startedAt: String? = null,
        @SerializedName("subscription_name") val subscriptionName: String? = null
    )
}
