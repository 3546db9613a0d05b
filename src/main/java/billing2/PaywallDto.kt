/*
 * Gson-mapped paywall response, with a derived list of subscription ids.
 */
package billing2

import com.google.gson.annotations.SerializedName

data class PaywallDto(
    @SerializedName("paywall_android_details")
    val paywallAndroidDetails: String? = null,
    @SerializedName("paywall_description")
    val paywallDescription: String? = null,
    @SerializedName("paywall_heading")
    val paywallHeading: String? = null,
    @SerializedName("plans")
    val plans: List<SubscriptionPlanDto?>? = null
) {
    val features: List<String>
        get() =
            (plans ?: emptyList()).mapNotNull {
                // Nulls at any level are skipped and blank ids are dropped after flattening, so a
                // plan without Android subscriptions contributes nothing.
                it?.androidSubscriptions?.mapNotNull { it?.subscriptionId }
            }.flatten()
                .filter { !it.isBlank() }
}
