/*
 * Builds the paywall model from the server paywall response, Play SKU details, startup data and
 * current purchases. toStartupInfo indexes SKU details by sku and purchases by each of their skus.
 * For every plan it then keeps only SKU details matched by id and this app's package, decides a
 * purchase state per SKU, and hands each to PlanMapper, which drops plans with no name or an
 * unsupported period. groupPlansByProduct then clears manage-subscription links for plan names
 * that have no Google Play purchase.
 */
package billing2

import android.app.Application
import uk.co.valroro.odins.R.string as StringRes
import billing5.Free
import billing5.NotPurchased
import billing5.Paywall
import billing5.PurchaseState
import billing5.PurchasedOnAndroid
import billing5.PurchasedOnWeb
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.time.Period
import java.time.format.DateTimeParseException
import startup.StartupDto

class PaywallMapper(
    private val application: Application,
    private val base64Encoder: Base64Encoder,
    private val planMapper: PlanMapper,
    private val subscriptionPlanDtoMapper: SubscriptionPlanDtoMapper
) {

    /**
     * If any entry with a given name is PurchasedOnAndroid, the whole group keeps its links,
     * including entries in other states; otherwise every entry's manageSubscriptionUrl becomes
     * null. Entries end up adjacent by name, in order of each name's first appearance.
     */
    fun groupPlansByProduct(plans: List<Paywall.Plan>): List<Paywall.Plan> = plans
        .groupBy { it.name }
        .values
        .map { group ->
            if (group.any { it.purchaseState is PurchasedOnAndroid }) {
                group
            } else {
                group.map { it.copy(manageSubscriptionUrl = null) }
            }
        }
        .flatten()

    fun matchSkuDetails(
        dto: SubscriptionPlanDto,
        skuDetailsMap: Map<String, SkuDetails>
    ): List<SkuDetails> =
        (dto.androidSubscriptions ?: emptyList()).filterNotNull().mapNotNull { source ->
            val id = source.subscriptionId ?: ""
            val hasPackage = source.packageName == application.packageName
            // A subscription from another package, or whose id has no SKU details, is skipped.
            skuDetailsMap[id]?.takeIf { hasPackage }
        }

    fun toStartupInfo(
        dto: PaywallDto,
        skuList: List<SkuDetails>,
        startupDto: StartupDto,
        purchases: List<Purchase>
    ): Paywall {
        val skuDetailsMap = skuList.associateBy { it.sku }
        val startupPlanNames = (startupDto.ownedSubscriptions ?: emptyList()).filterNotNull().mapNotNull { it.subscriptionName }
        // When a purchase lists several skus, each maps to it; if two purchases share a sku, the
        // later one in the list wins.
        val purchasesBySku = LinkedHashMap<String, Purchase>()
        for (purchase in purchases) {
            for (sku in purchase.skus) {
                purchasesBySku[sku] = purchase
            }
        }
        // subscriptionPlans is built from every non-null plan, whether or not it matched any SKU
        // details.
        return Paywall(
            heading = dto.paywallHeading,
            descriptionBase64 = dto.paywallDescription?.let { base64Encoder.encodeBase64(it) },
            footer = dto.paywallAndroidDetails,
            plans = groupPlansByProduct(((dto.plans ?: emptyList()).filterNotNull()
                .map { planDto ->
                    val associatedSkuDetails = matchSkuDetails(planDto, skuDetailsMap)
                    associatedSkuDetails.map { skuDetails ->
                        val planName = planDto.name.orEmpty()
                        val ownedSubscription = startupDto.findByPlanName(planName)
                        val purchase = purchasesBySku[skuDetails.sku]
                        // A Google Play purchase wins over a web subscription, then the startup plan list decides
                        val purchaseState: PurchaseState = when {
                            // The second argument is the negation of isAutoRenewing, so an
                            // auto-renewing purchase passes false.
                            purchase != null -> PurchasedOnAndroid(purchase.purchaseToken, !purchase.isAutoRenewing)
                            ownedSubscription != null -> PurchasedOnWeb(active = ownedSubscription.isActive)
                            // Free applies when the plan name appears among the startup
                            // subscription names but findByPlanName returned null.
                            planName in startupPlanNames -> Free
                            else -> NotPurchased
                        }
                        planMapper.createPlan(planDto, skuDetails, purchaseState)
                    }.filterNotNull()
                }).flatten()),
            subscriptionPlans = (dto.plans ?: emptyList()).filterNotNull()
                .mapNotNull { subscriptionPlanDtoMapper.mapToModel(it) }
        )
    }

    companion object {
        /**
         * Period equality compares years, months and days separately, so P12M does not match P1Y
         * here.
         */
        val supportedPeriods: Set<Period> = setOf(Period.ofMonths(1), Period.ofYears(1))
    }

    class PlanMapper(
        private val application: Application,
        private val base64Encoder: Base64Encoder
    ) {
        fun createPlan(
            dto: SubscriptionPlanDto,
            skuDetails: SkuDetails,
            purchaseState: PurchaseState
        ): Paywall.Plan? {
            val name = dto.name
            if (name.isNullOrBlank()) return null

            val title = dto.title
            // A null or blank cta falls back to the app's default call-to-action string.
            val callToAction =
                dto.cta?.takeIf { it.isNotBlank() }
                    ?: application.getString(StringRes.defaultCallToAction)

            val periodText = skuDetails.subscriptionPeriod
            if (periodText.isBlank()) return null

            // P1M parses to one month and passes. P3M parses but fails the supportedPeriods check.
            // Text that cannot be parsed makes the whole method return null.
            val subscriptionPeriod = try {
                Period.parse(periodText)
            } catch (e: DateTimeParseException) {
                return null
            }

            if (subscriptionPeriod == null) return null

            if (subscriptionPeriod !in supportedPeriods) return null

            val description = dto.description?.let { base64Encoder.encodeBase64(it) }

            // Only a plan bought through Google Play gets a link scoped to its sku and this app's
            // package; others get the general subscriptions page.
            val googlePlayLink = if (purchaseState is PurchasedOnAndroid) {
                "https://play.google.com/store/account/subscriptions?sku=${skuDetails.sku}&package=${application.packageName}"
            } else {
                "https://play.google.com/store/account/subscriptions"
            }

            return Paywall.Plan(
                name = name,
                subscriptionId = skuDetails.sku,
                subscriptionPeriod = subscriptionPeriod,
                price = skuDetails.price,
                priceAmountMicros = skuDetails.priceAmountMicros,
                cta = callToAction,
                manageSubscriptionUrl = googlePlayLink,
                title = title,
                descriptionBase64 = description,
                iconUrl = dto.iconUrl?.original,
                purchaseState = purchaseState
            )
        }
    }
}
