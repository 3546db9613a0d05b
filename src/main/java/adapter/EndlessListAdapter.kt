/*
 * Maps list positions to view types. Non-negative types index channels. VIEW_TYPE_ERROR is the
 * single row of an item-less state, and VIEW_TYPE_LOADER is the trailing row while an endless list
 * loads. submitState replaces the state and redraws every row. getItemViewType picks each row's
 * type. onCreateViewHolder inflates the matching layout and builds its holder by reflection.
 * onBindViewHolder binds only real item rows. The secondary constructors fill the loader, resolver
 * and click fields after the primary constructor has run.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.pagelist.ListState
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import kotlin.reflect.KClass

/**
 * A list adapter over a [ListState]: one row per item, made by the holder class of its channel, or,
 * when the state holds no items, a single row of the error/empty layout.
 *
 * Each channel pairs a layout with the holder class that binds it; holder classes are built through
 * their (View, (T, Int) -> Unit) constructor. Items use the first channel unless [channelOf] picks
 * another one.
 */
abstract class EndlessListAdapter<T : Identifiable>(
    private val errorLayoutRes: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>,
    private val channels: List<Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>>
) : RecyclerView.Adapter<BaseEndlessListViewHolder<*>>() {

    /**
     * Stays null unless the loader constructor was used. In that case showsLoader is always false,
     * so VIEW_TYPE_LOADER is never produced.
     */
    private var loaderItem: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>? = null
    private var viewTypeResolver: ((Int, T) -> Int)? = null
    private var onClick: ((T, Int) -> Unit)? = null

    /**
     * The same adapter given its view type resolver, click callback and the loader row that follows
     * the items while an endless list loads its next page.
     */
    constructor(
        errorEmptyState: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>,
        loaderItem: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>,
        viewTypes: List<Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>>,
        viewTypeResolver: (Int, T) -> Int,
        onClick: (T, Int) -> Unit
    ) : this(errorEmptyState, viewTypes) {
        this.loaderItem = loaderItem
        this.viewTypeResolver = viewTypeResolver
        this.onClick = onClick
    }

    /**
     * The same adapter with an empty row, the item rows and a click callback, without a loader row.
     */
    constructor(
        emptyViewMapping: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>,
        elementsMapping: List<Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>>,
        onClick: (T, Int) -> Unit
    ) : this(emptyViewMapping, elementsMapping) {
        this.onClick = onClick
    }

    /** Whether more pages may follow, so that a loading state shows the loader row. */
    var isEndless: Boolean = true

    /** The state shown; starts empty. */
    var listState: ListState<T> = ListState.Ready(emptyList())
        private set

    /** Called with the item and its position when a row reports a click. */
    open val onItemClick: (T, Int) -> Unit = { item, position -> onClick?.invoke(item, position) }

    /** The index into channels used for the item at [position]. */
    open fun channelOf(position: Int, item: T): Int = viewTypeResolver?.invoke(position, item) ?: 0

    /** Each new holder passes through here before it is used. */
    open fun prepareViewHolder(newViewHolder: BaseEndlessListViewHolder<T>): BaseEndlessListViewHolder<T> = newViewHolder

    /**
     * All three conditions must hold. For example, a Loading state with 10 items, isEndless true
     * and a loader set gives 11 rows, the last being the loader. Setting isEndless to false drops
     * that row.
     */
    private fun showsLoader(): Boolean = isEndless && loaderItem != null && listState is ListState.Loading

    /**
     * Every new state redraws the whole list with no diffing, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitState(state: ListState<T>) {
        listState = state
        notifyDataSetChanged()
    }

    fun submitList(state: ListState<T>) = submitState(state)

    /**
     * An empty Loading state with a loader shows only the loader (0 + 1 rows). Any other empty
     * state shows one error/empty row, so the count is never zero.
     */
    override fun getItemCount(): Int = when {
        showsLoader() -> listState.items.size + 1
        listState.items.isEmpty() -> 1
        else -> listState.items.size
    }

    override fun getItemViewType(position: Int): Int {
        val items = listState.items
        // This check comes first because the loader's position equals items.size, and the next
        // line would otherwise give that position the error type.
        if (showsLoader() && position == items.size) return VIEW_TYPE_LOADER
        // A position past the items only happens for the single empty row. channelOf must return a
        // valid index into channels, because onCreateViewHolder indexes the list directly.
        return if (items.isEmpty() || position >= items.size) VIEW_TYPE_ERROR else channelOf(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseEndlessListViewHolder<*> {
        val (layout, holderClass) = when (viewType) {
            VIEW_TYPE_ERROR -> errorLayoutRes
            // This type is only produced when showsLoader saw a non-null loaderItem, so the
            // non-null assertion holds here.
            VIEW_TYPE_LOADER -> loaderItem!!
            else -> channels[viewType]
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Every holder class needs a two-parameter constructor whose first parameter is View; the
        // second parameter receives onItemClick. If no such constructor exists, first throws
        // NoSuchElementException.
        val constructor = holderClass.java.declaredConstructors.first { it.parameterTypes.size == 2 && it.parameterTypes[0] == View::class.java }
        // Lets the reflective call reach constructors that are not public.
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return prepareViewHolder(constructor.newInstance(view, onItemClick) as BaseEndlessListViewHolder<T>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        val items = listState.items
        // The loader and error rows get no bind call, because their positions are never below
        // items.size.
        if (position < items.size && getItemViewType(position) >= 0) {
            (holder as BaseEndlessListViewHolder<T>).bind(items[position])
        }
    }

    /**
     * Both values are negative, so they never collide with channel indices, which start at 0.
     */
    companion object {
        const val VIEW_TYPE_ERROR = -1
        const val VIEW_TYPE_LOADER = -2
    }
}
