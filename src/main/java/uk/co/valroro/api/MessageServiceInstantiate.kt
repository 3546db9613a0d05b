/*
 * Unsubscribes the injected messaging service from everything when execute runs, but only when the
 * injected application is a DiscipleApplication; otherwise it does nothing.
 */
package uk.co.valroro.api

import android.app.Application
import app.messaging2.MessagingService
import uk.co.valroro.application.DiscipleApplication

class MessageServiceInstantiate internal constructor(
    private val application: Application,
    private val messagingService2: MessagingService
) {

    fun execute() {
        if (application is DiscipleApplication) {
            messagingService2.unsubscribeAll()
        }
    }
}
