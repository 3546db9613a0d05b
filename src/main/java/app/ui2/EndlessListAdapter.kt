package app.ui2

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.pagelist.ListState
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2

/**
 * A list adapter over a [ListState] whose view types are layout ids: the header layouts come first,
 * then one row per item (listItemLayout unless a subclass picks another layout), or, while the state
 * holds no items, a single loading row (a Loading state with shimmer enabled) or empty row. A
 * layout id of 0 means the adapter has no such row. Subclasses make the item and header holders.
 */
abstract class EndlessListAdapter(
    @LayoutRes private val emptyListLayout: Int = 0,
    @LayoutRes private val loadingLayout: Int = 0,
    @LayoutRes val footerLayout: Int = 0,
    @LayoutRes private val listItemLayout: Int = 0
) : RecyclerView.Adapter<BaseEndlessListViewHolder2>() {

    /** The state shown; starts empty. */
    var listState: ListState<*> = ListState.Ready<Identifiable>(emptyList())
        private set

    val items: List<Identifiable>
        get() = listState.items

    /** Layouts of the rows shown above the items, in order. */
    val headerLayouts: MutableList<Int> = mutableListOf()

    abstract fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2

    open fun createHeaderViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 = BaseEndlessListViewHolder2(view)

    open fun inflateCustomItemLayout2(context: Context, @LayoutRes layoutResId: Int, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(layoutResId, parent, false)

    open fun isShimmerEnabled(): Boolean = true

    /** Whether more pages can follow; subclasses that page answer it. */
    open fun hasMoreItems(): Boolean = false

    /** True while a next page is loading below items already shown. */
    fun isPaging(): Boolean = listState is ListState.Loading && items.isNotEmpty()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(state: ListState<*>) {
        listState = state
        notifyDataSetChanged()
    }

    /** Shows this item in place of the shown item with the same id. */
    @SuppressLint("NotifyDataSetChanged")
    fun updateItem(item: Identifiable) {
        val index = items.indexOfFirst { it.id == item.id }
        if (index < 0) return
        val updated = items.toMutableList().apply { set(index, item) }
        submitList(when (val state = listState) {
            is ListState.Loading -> ListState.Loading(updated)
            is ListState.Refreshing -> ListState.Refreshing(updated)
            is ListState.Failed -> ListState.Failed(updated, state.getError())
            else -> ListState.Ready(updated)
        })
    }

    /** The shown item with this id, if any. */
    fun findItemById(id: String): Identifiable? = items.firstOrNull { it.id == id }

    /** The item shown at an adapter position (header rows come first). */
    fun getItemAt(position: Int): Identifiable = items[position - headerLayouts.size]

    @LayoutRes
    private fun placeholderLayout(): Int =
        if (listState is ListState.Loading && isShimmerEnabled() && loadingLayout != 0) loadingLayout else emptyListLayout

    override fun getItemCount(): Int {
        val rows = if (items.isEmpty()) (if (placeholderLayout() != 0) 1 else 0) else items.size
        return headerLayouts.size + rows
    }

    override fun getItemViewType(position: Int): Int = when {
        position < headerLayouts.size -> headerLayouts[position]
        else -> getItemLayout(position)
    }

    /** The layout of a row below the headers: the empty or loading row, else listItemLayout; subclasses pick one per item. */
    @LayoutRes
    open fun getItemLayout(position: Int): Int = if (items.isEmpty()) placeholderLayout() else listItemLayout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseEndlessListViewHolder2 {
        val view = inflateCustomItemLayout2(parent.context, viewType, parent)
        return when {
            viewType in headerLayouts -> createHeaderViewHolder(view, viewType)
            // Not recycled: a row layout may also serve as the empty row, whose plain holder must not bind items later.
            items.isEmpty() && viewType == placeholderLayout() -> BaseEndlessListViewHolder2(view).apply { setIsRecyclable(false) }
            else -> createCustomViewHolder(view, viewType)
        }
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder2, position: Int) {
        when {
            position < headerLayouts.size -> holder.bindHeaderView(null)
            items.isEmpty() -> if (placeholderLayout() == loadingLayout) holder.bindLoaderView() else holder.bindEmptyView()
            else -> holder.bindCustomView(getItemAt(position), null)
        }
    }
}
