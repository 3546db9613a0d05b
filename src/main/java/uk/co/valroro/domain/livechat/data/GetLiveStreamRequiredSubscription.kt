/*
 * Works out which subscription plans a viewer needs before watching live streams. It loads a
 * remote configuration and branches on its three-state premium flag. Some branches load the
 * paywall and map the configured plan restrictions through PaywallPlanMapper. An empty result
 * means nothing is required. Any error from the configuration call or the paywall source reaches
 * the caller through the returned Single.
 */
package uk.co.valroro.domain.livechat.data

import billing2.PaywallPlanMapper
import billing2.SubscriptionRestrictions
import billing5.Paywall
import billing5.PaywallSource
import billing5.SubscriptionPlan
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.Retrofit
import io.reactivex.Single

class GetLiveStreamRequiredSubscription(
    retrofit: Retrofit,
    private val getPaywall: PaywallSource,
    private val getRequiredSubscription: PaywallPlanMapper,
) {
    /**
     * Retrofit builds the implementation of the private interface declared at the end of this
     * class.
     */
    private val configurationApi = retrofit.create(ConfigurationApi::class.java)

    /**
     * The configuration request runs first, and its Dto then chooses which dependent Single
     * supplies the final list.
     */
    fun getRequiredSubscriptions(): Single<List<SubscriptionPlan>> {
        return configurationApi
            .configuration()
            .flatMap {
                requiredSubscriptionsFor(it)
            }
    }

    private fun requiredSubscriptionsFor(
        configuration: ConfigurationApi.Dto,
    ): Single<List<SubscriptionPlan>> {
        return when (configuration.livestreamPremiumRequired) {
            // If `premium` flag is set explicitly to `true` - apply the
            // restrictions from `configuration` to the paywall.
            true -> subscriptionsPremiumFlag(configuration)
            // If `premium` flag is explicitly set to `false` - let anyone in.
            false -> Single.just(emptyList())
            // When `premium` flag is not present at all - we're looking into
            // paywall to figure out what to show.
            null -> subscriptionsUnknownFlag(configuration)
        }
    }

    /**
     * With no flag, a missing livestream section yields an empty list. Otherwise the mapper
     * decides which paywall plans apply.
     */
    private fun subscriptionsUnknownFlag(
        configuration: ConfigurationApi.Dto,
    ): Single<List<SubscriptionPlan>> {
        return getPaywall()
            .map { paywall ->
                restrictionsOrEmpty(configuration, paywall)
            }
    }

    private fun restrictionsOrEmpty(
        configuration: ConfigurationApi.Dto,
        paywall: Paywall,
    ): List<SubscriptionPlan> {
        return configuration.liveStream
            ?.let { dto ->
                getRequiredSubscription.getAvailablePlans(paywall, dto)
            }
            .orEmpty()
    }

    /**
     * With the flag set to true, the paywall is always fetched so purchase status can be checked
     * before any restriction is applied.
     */
    private fun subscriptionsPremiumFlag(configuration: ConfigurationApi.Dto): Single<List<SubscriptionPlan>> {
        return getPaywall()
            .map { paywall ->
                restrictionsForPaywall(configuration, paywall)
            }
    }

    /**
     * Branch order matters: a purchased plan wins over everything else. A missing livestream
     * section or missing restrictions falls back to the single premium plan, rather than to an
     * empty list as in the no-flag path.
     */
    private fun restrictionsForPaywall(
        configuration: ConfigurationApi.Dto,
        paywall: Paywall,
    ): List<SubscriptionPlan> {
        return when {
            // A purchased plan needs no further subscriptions.
            paywall.hasPurchasedPlan() -> emptyList()
            configuration.liveStream == null -> listOf(element = SubscriptionPlan.premium)
            configuration.liveStream!!.subscriptionPlanRestrictions == null -> listOf(
                element = SubscriptionPlan.premium,
            )

            else -> getRequiredSubscription.getAvailablePlans(paywall, configuration.liveStream!!)
        }
    }

    /**
     * Every Dto field is nullable, so keys missing from the JSON are read as null; that null is
     * what selects the no-flag path above.
     */
    private interface ConfigurationApi {
        @GET("/api/v1/configuration")
        fun configuration(): Single<Dto>

        data class Dto(
            @SerializedName("livestream_premium_required")
            val livestreamPremiumRequired: Boolean? = null,
            @SerializedName("livestream")
            val liveStream: LiveStream? = null,
        ) {
            data class LiveStream(
                @SerializedName("subscription_plan_restrictions")
                override val subscriptionPlanRestrictions:
                    List<SubscriptionRestrictions.PlanRestrictionDto>? = null,
            ) : SubscriptionRestrictions
        }
    }
}
