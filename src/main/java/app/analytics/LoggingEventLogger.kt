/*
 * Fallback logger that writes each purchase and event to Timber at debug level and sends nothing
 * anywhere else.
 */
package app.analytics

import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency
import timber.log.Timber

object LoggingEventLogger : EventLogger {
    override fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
        Timber.d("logPurchase(purchaseAmount=$purchaseAmount, currency=$currency, parameters=$parameters)")
    }

    override fun logEvent(eventName: String, parameters: Bundle?) {
        Timber.d("logEvent(eventName=$eventName, parameters=$parameters)")
    }

    /**
     * Nothing is held back, so there is nothing to flush.
     */
    override fun flush() {
    }
}
