/*
 * Injects lazily in onReceive through the application's Hilt component for broadcast receivers,
 * with a per-instance flag so injection runs once.
 */
package app.gcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager
import dagger.hilt.internal.UnsafeCasts
import uk.co.valroro.gcm.GcmReceiverNew
import uk.co.valroro.gcm.GcmReceiverNew_GeneratedInjector

/**
 * Base of the push receiver, in the place of the base Hilt generates for a receiver: before the
 * receiver handles its first push, its members are injected from the application's component.
 */
abstract class BaseGcmReceiver : BroadcastReceiver() {

    private var injected = false

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context skips injection and leaves the flag unset, so the next push tries again.
        if (!injected && context != null) {
            (BroadcastReceiverComponentManager.generatedComponent(context) as GcmReceiverNew_GeneratedInjector)
                .injectGcmReceiverNew(UnsafeCasts.unsafeCast<GcmReceiverNew>(this))
            injected = true
        }
    }
}
