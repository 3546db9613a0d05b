/*
 * Request body for purchase verification, with Gson SerializedName keys for its three private
 * fields.
 */
package billing4

import com.android.billingclient.api.Purchase
import com.google.gson.annotations.SerializedName

class VerifyPurchaseBody(
        @SerializedName("package_name") private val packageName: String,

        @SerializedName("subscription_id") private val subscriptionId: String?,
        @SerializedName("token") private val token: String
) {

    class VerifyPurchaseBodyFactory {
        fun create(purchase: Purchase): VerifyPurchaseBody {
            return VerifyPurchaseBody(
                    packageName = purchase.packageName,
                    subscriptionId = purchase.skus.first(),
                    token = purchase.purchaseToken
            )
        }
    }
}
