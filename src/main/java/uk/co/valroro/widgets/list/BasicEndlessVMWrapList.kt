/*
 * Adapts a list of holder items, each exposing a view model with an id, to a RecyclerView, and
 * forwards the view lifecycle to the holders. submitList replaces the backing items, then either
 * refreshes everything or dispatches a DiffUtil diff keyed on view model ids. onBindViewHolder
 * then binds each position's view model. Every created holder is remembered, so that
 * releaseHolders, triggered by an ON_DESTROY event once the adapter is registered as a lifecycle
 * observer, can destroy them and drop their bindings. Subclasses only supply createItemViewHolder.
 */
package uk.co.valroro.widgets.list

import app.messages.MessagePoster
import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.recycler.ItemComparator
import app.recycler.ItemViewHolder
import app.recycler.ItemViewModel
import app.recycler.ViewModelHolder as ListItem

abstract class BasicEndlessVMWrapList<W : ItemViewModel, VM : ListItem>(
    val defaultDiffComparator: ItemComparator<VM> = object : ItemComparator<VM> {
        override fun areContentsTheSame(oldPosition: Int, oldItem: VM, newPosition: Int, newItem: VM): Boolean {
            return oldItem.viewModel.id == newItem.viewModel.id
        }

        override fun areItemsTheSame(oldPosition: Int, oldItem: VM, newPosition: Int, newItem: VM): Boolean {
            return oldItem.viewModel.id == newItem.viewModel.id
        }
    }) : RecyclerView.Adapter<ItemViewHolder>(), LifecycleEventObserver {
    val items: MutableList<VM> = mutableListOf()
    // Holds every holder this adapter has created, not just visible ones; entries leave only in
    // releaseHolders.
    private val holders: MutableList<ItemViewHolder> = mutableListOf()
    private var adapterListener: MessagePoster? = null

    // Linear scan returning the position of the first item whose view model id matches, or -1 if
    // none does; with duplicate ids the earliest position wins.
    fun indexOfId(id: String): Int {
        var idx = 0
        items.forEach { i ->
            if (i.viewModel.id == id) {
                return idx
            }
            idx++
        }
        return -1
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val vh = createItemViewHolder(parent, viewType)
        // Tracked before onCreate so that releaseHolders can later destroy it and unsubscribe its
        // binding.
        holders.add(vh)
        vh.onCreate()
        return vh
    }

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder

    fun setListener(listener: MessagePoster?) {
        adapterListener = listener
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Attach and detach are mirrored as start and stop, so a holder starts when its view
        // enters the window and stops when it leaves.
        holder.onViewAttached()
        holder.onStart()
    }

    override fun onViewDetachedFromWindow(holder: ItemViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetached()
        holder.onStop()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(newItems: List<VM>, refreshAll: Boolean) {
        // Snapshot taken before clearing, because the DiffUtil callback below compares against the
        // previous contents.
        val oldItems = items.toList()
        items.clear()
        items.addAll(newItems)
        // refreshAll skips diffing and rebinds everything; otherwise the diff also detects moves,
        // as the true argument requests.
        if (refreshAll) {
            notifyDataSetChanged()
        } else {
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldItems.size

                override fun getNewListSize(): Int = newItems.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return defaultDiffComparator.areItemsTheSame(
                        oldItemPosition,
                        oldItems[oldItemPosition],
                        newItemPosition,
                        newItems[newItemPosition]
                    )
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return defaultDiffComparator.areContentsTheSame(
                        oldItemPosition,
                        oldItems[oldItemPosition],
                        newItemPosition,
                        newItems[newItemPosition]
                    )
                }

            }, true)
            // Dispatched only after items already holds newItems, since the adapter must report
            // the new contents while the updates are applied.
            diff.dispatchUpdatesTo(this)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(this.items[position].viewModel)
    }

    // Destroys each tracked holder and unsubscribes its binding, then forgets them all, so a
    // second call finds nothing to release.
    fun releaseHolders() {
        for (h in holders) {
            h.onDestroy()
            h.wrapper.binding.unsubscribe()
        }
        holders.clear()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY is handled; the listener reference is dropped together with the holders.
        if (event == Lifecycle.Event.ON_DESTROY) {
            releaseHolders()
            adapterListener = null;
        }
    }
}
