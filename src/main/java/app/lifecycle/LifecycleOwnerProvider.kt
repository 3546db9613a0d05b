/*
 * Supplies the lifecycle that observers and subscriptions are bound to.
 */
package app.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * Gives the lifecycle that scoped subscriptions and LiveData observers follow.
 */
interface LifecycleOwnerProvider {
    val lifecycleOwner: LifecycleOwner
}
