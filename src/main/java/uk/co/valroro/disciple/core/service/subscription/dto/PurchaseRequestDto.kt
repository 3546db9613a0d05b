/*
 * Builds purchase requests through companion factories, since the constructor is private.
 * createRequest chooses a product or a subscription request from the type string. Each factory
 * sets one of productId and subscriptionId and leaves the other null.
 */
package uk.co.valroro.disciple.core.service.subscription.dto

data class PurchaseRequestDto private constructor(
        private val packageName: String,
        private val subscriptionId: String?,
        private val productId: String?,
        private val token: String
) {

    /**
     * Puts packageName, subscriptionId and token into one string; a null subscriptionId is written
     * as the text null.
     */
    override fun toString(): String {
        return "PurchaseRequest{" +
                "packageName='" + packageName + '\''.toString() +
                ", subscriptionId='" + subscriptionId + '\''.toString() +
                ", token='" + token + '\''.toString() +
                '}'.toString()
    }

    companion object {

        fun createRequest(packageName: String, type: String, productOrSubscriptionId: String?, token: String): PurchaseRequestDto {
            // Only the exact type "inapp" gives a product request; any other type, such as "subs",
            // gives a subscription request.
            return if ("inapp" == type) {
                createProductRequest(packageName, productOrSubscriptionId, token)
            } else {
                createSubscriptionRequest(packageName, productOrSubscriptionId, token)
            }
        }

        fun createProductRequest(packageName: String, productId: String?, token: String): PurchaseRequestDto {
            return PurchaseRequestDto(packageName, null, productId, token)
        }

        fun createSubscriptionRequest(packageName: String, subscriptionId: String?, token: String): PurchaseRequestDto {
            return PurchaseRequestDto(packageName, subscriptionId, null, token)
        }
    }


}
