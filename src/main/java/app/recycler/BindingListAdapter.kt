/*
 * Feeds a list of view models into RecyclerView rows. submitList swaps in the new list and
 * redraws. onBindViewHolder binds each holder to the item at its position under the adapter's
 * lifecycle owner. Attach and detach callbacks reach the holder's hooks.
 */
package app.recycler

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.ViewModelView
import model.Identifiable
import java.lang.ref.WeakReference

abstract class BindingListAdapter<VM : Identifiable, W, WH : BindingViewHolder<VM, W>>(
    ownerHard: LifecycleOwner) : RecyclerView.Adapter<WH>()
        where W : View, W : ViewModelView<VM> {
    /**
     * Held weakly so the adapter does not keep the owner alive; once the owner has been collected,
     * onBindViewHolder throws instead of binding.
     */
    private val ownerRef = WeakReference<LifecycleOwner>(ownerHard)

    private var items = listOf<VM>()

    override fun onBindViewHolder(holder: WH, pos: Int) {
        val owner = ownerRef.get() ?: throw RuntimeException("LIST ERROR: recycler list owner is null")
        holder.bind(owner, items[pos])
    }

    override fun onViewAttachedToWindow(holder: WH) {
        super.onViewAttachedToWindow(holder)
        holder.onViewAttached()
    }

    override fun onViewDetachedFromWindow(holder: WH) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetached()
    }

    fun submitList(items: List<VM>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
