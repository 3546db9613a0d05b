/*
 * Helpers for building EventLoggers: combine sends each call to two loggers, and facebookLogger
 * builds an EventLogger object on a g_2 receiver.
 */
package app.analytics

import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency
import com.facebook.appevents.AppEventsLogger as g_2

/**
 * Calls the receiver first and then loggerB, giving both the same Bundle instance. Changes made by
 * the first logger are therefore seen by the second. If the first throws, loggerB is not called.
 */
infix fun EventLogger.combine(loggerB: EventLogger) = object : EventLogger {
    override fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
        this@combine.logPurchase(purchaseAmount, currency, parameters)
        loggerB.logPurchase(purchaseAmount, currency, parameters)
    }

    override fun logEvent(eventName: String, parameters: Bundle?) {
        this@combine.logEvent(eventName, parameters)
        loggerB.logEvent(eventName, parameters)
    }

    override fun flush() {
        this@combine.flush()
        loggerB.flush()
    }
}

fun g_2.facebookLogger() = object : EventLogger {

    override fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
        logPurchase(purchaseAmount, currency, parameters)
    }

    override fun logEvent(eventName: String, parameters: Bundle?) {
        logEvent(eventName, parameters)
    }

    override fun flush() {
        flush()
    }
}
