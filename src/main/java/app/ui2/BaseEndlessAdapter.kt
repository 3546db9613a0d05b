package app.ui2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.pagelist.ListState
import kotlin.reflect.KClass
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder

/**
 * An endless list adapter over a [ListState]: one row per item, of the holder type that
 * [itemTypeResolver] picks from [viewHolderTypes] (layout + holder class, built through its
 * (View, (T, Int) -> Unit) constructor), plus one extra row when the adapter was given its layout:
 * the empty row when a loaded list has no items, the no-internet row when loading failed with no
 * items, and the loader row (the footer) while loading.
 */
abstract class BaseEndlessAdapter<T : Identifiable>(
    private val emptyItem: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>? = null,
    private val noInternetItem: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>? = null,
    private val loaderItem: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>? = null,
    private val viewHolderTypes: List<Pair<Int, KClass<out BaseEndlessListViewHolder<T>>>>,
    private val itemTypeResolver: (Int, T) -> Int = { _, _ -> 0 },
    private val onClick: (T, Int) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<BaseEndlessListViewHolder<T>>() {

    /** The state shown; starts as a loaded empty list. */
    var state: ListState<T> = ListState.Ready(emptyList())
        private set

    private var footerVisible = true

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(newState: ListState<T>) {
        state = newState
        notifyDataSetChanged()
    }

    fun submit(newState: ListState<T>) = submitList(newState)

    /** Whether the loader row shows below the items while more are loading. */
    @SuppressLint("NotifyDataSetChanged")
    fun setFooterVisible(visible: Boolean) {
        footerVisible = visible
        notifyDataSetChanged()
    }

    /** Lets subclasses set up a holder right after it is created. */
    open fun configureViewHolder(newViewHolder: BaseEndlessListViewHolder<T>): BaseEndlessListViewHolder<T> = newViewHolder

    private fun extraRow(): Int? {
        val items = state.items
        return when {
            state is ListState.Loading && loaderItem != null && (items.isEmpty() || footerVisible) -> TYPE_LOADER
            items.isNotEmpty() -> null
            state is ListState.Failed && noInternetItem != null -> TYPE_NO_INTERNET
            state !is ListState.Failed && state !is ListState.Loading && emptyItem != null -> TYPE_EMPTY
            else -> null
        }
    }

    override fun getItemCount(): Int = state.items.size + if (extraRow() != null) 1 else 0

    override fun getItemViewType(position: Int): Int {
        val items = state.items
        return if (position < items.size) itemTypeResolver(position, items[position]) else extraRow() ?: TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseEndlessListViewHolder<T> {
        val (layout, holderClass) = when (viewType) {
            TYPE_EMPTY -> emptyItem
            TYPE_NO_INTERNET -> noInternetItem
            TYPE_LOADER -> loaderItem
            else -> viewHolderTypes[viewType]
        } ?: throw IllegalStateException("no layout for view type $viewType")
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val constructor = holderClass.java.declaredConstructors.first { it.parameterTypes.size == 2 && it.parameterTypes[0] == View::class.java }
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return configureViewHolder(constructor.newInstance(view, onClick) as BaseEndlessListViewHolder<T>)
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<T>, position: Int) {
        val items = state.items
        if (position < items.size) {
            holder.bind(items[position])
        }
    }

    companion object {
        const val TYPE_EMPTY = -1
        const val TYPE_NO_INTERNET = -2
        const val TYPE_LOADER = -3
    }
}
