/*
 * Builds a Paywall in steps. A freshly built billing client is asked whether subscriptions are
 * supported; then paywall and startup data are loaded over Retrofit in parallel, subscription SKU
 * details are queried for the paywall's features, and existing subscription purchases are fetched.
 * All four go to PaywallMapper. Each step is a Single joined with flatMap, so a failure at any
 * step ends the whole chain as an error. The client is released when the chain succeeds, fails or
 * is disposed.
 */
package billing2

import billing5.BillingClient
import billing5.Paywall
import billing5.PaywallSource
import billing5.ProductException
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import startup.StartupDto
import uk.co.valroro.feature.paywall.data.PaywallApi
import uk.co.valroro.feature.paywall.data.startup.StartupApi

class PaywallLoader(
        private val retrofit: Retrofit,
        private val billingClientFactory: BillingClient.BillingClientFactory,
        private val paywallMapper: PaywallMapper
) : PaywallSource {
    /**
     * Each call builds its own client. Unsupported subscriptions fail with ProductException before
     * any network request is made.
     */
    override fun invoke(): Single<Paywall> {
        val billingClient = billingClientFactory.build()
        return billingClient.isFeatureSupported("subscriptions")
                .flatMap { if (it) fetchPaywall(billingClient) else Single.error(ProductException("Billing feature subscriptions not supported")) }
                .doOnDispose { release(billingClient) }
                .doOnSuccess { release(billingClient) }
                .doOnError { release(billingClient) }
    }

    private fun fetchPaywall(client: BillingClient): Single<Paywall> {
        val paywallApi = retrofit.create(PaywallApi::class.java)
        val startupApi = retrofit.create(StartupApi::class.java)

        val paywallInfo = paywallApi.getPaywall().subscribeOn(Schedulers.io())
        val startupInfo = startupApi.getStartup().subscribeOn(Schedulers.io())

        // zip waits for both requests, and an error from either one fails the result.
        return Singles.zip(paywallInfo, startupInfo) { paywall, startup -> paywall to startup }
                .subscribeOn(Schedulers.io()).flatMap { fetchSkuDetails(client, it) }
    }

    private fun fetchSkuDetails(client: BillingClient, pair: Pair<PaywallDto, StartupDto>): Single<Paywall> {
        val (paywallDto, startupDto) = pair
        // The paywall's features list is used as the SKU list for the "subs" query.
        val params = SkuDetailsParams.newBuilder()
                .setType("subs")
                .setSkusList(paywallDto.features)
                .build()

        return client.querySkuDetails(params).flatMap { querySubscriptions(client, paywallDto, startupDto, it) }
    }

    private fun querySubscriptions(client: BillingClient, paywallDto: PaywallDto, startupDto: StartupDto, skuDetailList: List<SkuDetails>): Single<Paywall> =
            client.queryPurchasesByType("subs")
                    .map { buildPaywall(paywallDto, skuDetailList, startupDto, it) }

    private fun buildPaywall(
            paywallDto: PaywallDto,
            skuDetailList: List<SkuDetails>,
            startupDto: StartupDto,
            purchases: List<Purchase>
    ): Paywall = paywallMapper.toStartupInfo(paywallDto, skuDetailList, startupDto, purchases)

    /**
     * Release closes the client and then the factory.
     */
    private fun release(client: BillingClient) {
        client.close()
        billingClientFactory.close()
    }
}
