/*
 * Links a paywall plan to its Play Purchase and SkuDetails, tagged with one of three Status
 * values.
 */
package billing5

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

data class PurchasedItem(
    val plan: Paywall.Plan,
    val purchase: Purchase,
    val skuDetails: SkuDetails,
    val status: Status
) {

    enum class Status {
        GOOGLE_PURCHASED,
        API_VERIFIED,
        GOOGLE_ACKNOWLEDGED
    }
}
