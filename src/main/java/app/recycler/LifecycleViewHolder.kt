/*
 * Gives each RecyclerView holder its own lifecycle, driven by explicit onCreate, onStart, onStop
 * and onDestroy calls that set the registry state directly. The holder starts INITIALIZED.
 * onCreate moves it to CREATED and arms a one-shot flag, so the next onStart jumps to RESUMED.
 * After a stop, later onStart calls reach only STARTED.
 */
package app.recycler

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView

open class LifecycleViewHolder(root: View) : RecyclerView.ViewHolder(root), LifecycleOwner {

    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    private var pendingResume = false

    fun onStart() {
        if (pendingResume) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            pendingResume = false
        } else {
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
        }
    }

    fun onStop() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    fun onCreate() {
        pendingResume = true
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    fun onDestroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    override fun getLifecycle(): Lifecycle
        = lifecycleRegistry
}
