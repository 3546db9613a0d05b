/*
 * Signals a paywall failure with a typed Reason. forMissingProduct builds the MissingProduct case
 * and puts the product id both in the reason and in the message.
 */
package billing5

class PaywallException @JvmOverloads constructor(
    val reason: Reason,
    override val message: String? = null,
    override val cause: Throwable? = null
) : Exception(message, cause) {

    sealed class Reason {

        data class MissingProduct(val productId: String) : Reason()
    }

    companion object {
        fun forMissingProduct(productId: String) = PaywallException(
            Reason.MissingProduct(productId),
            "Failed to locate product with SKU=$productId on the Play Market"
        )
    }
}
