/*
 * Gson data holder for a subscription plan payload; each @SerializedName maps a snake_case JSON
 * key, and every property is nullable, so SubscriptionPlanDtoMapper checks the values before it
 * builds a model.
 */
package billing2

import com.google.gson.annotations.SerializedName

data class SubscriptionPlanDto(
    @SerializedName("android_subscriptions")  val androidSubscriptions: List<AndroidSubscription>? = null,
    @SerializedName("cta")                    val cta: String? = null,
    @SerializedName("description")            val description: String? = null,
    @SerializedName("icon_url")               val iconUrl: IconUrl? = null,
    @SerializedName("name")                   val name: String? = null,
    @SerializedName("title")                  val title: String? = null,
) {
    /**
     * One package and subscription pair; the mapper skips an entry if either value is null or
     * blank.
     */
    data class AndroidSubscription(
        @SerializedName("package_name")    val packageName: String? = null,
        @SerializedName("subscription_id") val subscriptionId: String? = null,
    )

    data class IconUrl(
        @SerializedName("original") val original: String? = null
    )
}
