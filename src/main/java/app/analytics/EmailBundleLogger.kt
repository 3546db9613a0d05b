/*
 * Wraps another EventLogger so that each purchase and each event carries the current email under
 * the "email" key. Flush calls are passed straight through.
 */
package app.analytics

import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

class EmailBundleLogger(
    private val delegate: EventLogger,
    private val emailProvider: EmailProvider

) : EventLogger {

    companion object
    private object EmptyBundleFactory : () -> Bundle {
        override fun invoke() = Bundle()
    }

    var bundleFactory: () -> Bundle = EmptyBundleFactory

    /**
     * When the caller gives a bundle, this changes that bundle and returns it, overwriting any
     * existing "email" entry. Otherwise it returns the fresh bundle. With null parameters and no
     * email, the delegate receives an empty Bundle, never null.
     */
    private fun appendEmail(parameters: Bundle?): Bundle {
        val emailBundle = bundleFactory().apply {
            emailProvider.getEmail()?.let {
                putString("email", it)
            }
        }
        parameters?.putAll(emailBundle)
        return parameters ?: emailBundle
    }

    override fun logPurchase(
        purchaseAmount: BigDecimal?,
        currency: Currency?,
        parameters: Bundle?
    ) {
        delegate.logPurchase(purchaseAmount, currency, appendEmail(parameters))
    }

    override fun logEvent(eventName: String, parameters: Bundle?) {
        delegate.logEvent(eventName, appendEmail(parameters))
    }

    override fun flush() {
        delegate.flush()
    }
}
