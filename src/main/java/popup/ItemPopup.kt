/*
 * Shows a list of selectable items in a dropdown popup next to an anchor view. show inflates a
 * RecyclerView layout, sizes the window to the list's measured width and displays it. A click on a
 * row dismisses the window and then reports the item to onSelect. ItemAdapter and ItemViewHolder
 * bind the rows, and PopupItem's DiffCallback lets ListAdapter match rows by id.
 */
package popup

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R.id as IdRes
import uk.co.valroro.odins.R.layout as LayoutIds
import ui.theme.ThemeColor

class ItemPopup(
  private val anchor: View,
  private val items: List<PopupItem>
) {

  /**
   * Read at click time, so it can be set before or after show.
   */
  var onSelect: ((PopupItem) -> Unit)? = null
  /**
   * Set at the end of show; the row-click lambda reads it to dismiss the popup.
   */
  private var popupWindow: PopupWindow? = null

  @SuppressLint("InflateParams")
  fun show() {
    val context = anchor.context
    // Dismissal happens first, so onSelect runs with the popup already closing.
    val view = createView(context, items) { item ->
      popupWindow?.dismiss()
      onSelect?.invoke(item)
    }

    // calculating view dimensions
    view.measure(
        View.MeasureSpec.UNSPECIFIED,
        View.MeasureSpec.UNSPECIFIED
    )

    // Measured with no limits, so the width fits the widest row, while the height wraps its
    // content.
    val width = view.measuredWidth
    val height = WRAP_CONTENT

    // creating the popup
    val popupWindow = PopupWindow(view, width, height, true)

    // transparent background
    popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    // setting the elevation for the popupWindow
    val elevation = 20.0f
    // With an x offset of minus the width, the popup's right edge lines up with the anchor's left
    // edge, so a 300 px wide list starts 300 px left of the anchor.
    popupWindow.elevation = elevation
    // showing below the anchor, shifted left by the popup width
    popupWindow.showAsDropDown(anchor, -width, 0)

    // saving instance for popup to close it later
    this.popupWindow = popupWindow
  }

  companion object {

    fun createView(
      context: Context,
      items: List<PopupItem>,
      onSelect: (PopupItem) -> Unit
    ): View {
      val view = View.inflate(context, LayoutIds.popup_list, null)

      val recyclerView = view.findViewById(IdRes.popupRecyclerView) as RecyclerView
      val adapter = ItemAdapter(onSelect)
      recyclerView.adapter = adapter

      adapter.submitList(items)

      return view
    }
  }

  class ItemViewHolder(
    view: View,
    onSelect: ((PopupItem) -> Unit)?
  ) : RecyclerView.ViewHolder(view) {

    private val label: TextView = view.findViewById(IdRes.popupItemLabel)

    private var item: PopupItem? = null

    init {
      applyRipple()
      // Clicks before bind find no item and are ignored.
      itemView.setOnClickListener { item?.let { onSelect?.invoke(it) } }
    }

    fun bind(item: PopupItem) {
      this.item = item
      label.text = item.value
    }

    fun applyRipple() {
      // Recolours only a ripple that is already the row's foreground; any other foreground keeps
      // its default look.
      val drawable = (itemView.foreground as? RippleDrawable) ?: return
      // Alpha 51 of 255 gives the theme tint about 20% opacity.
      val tint = ColorUtils.setAlphaComponent(ThemeColor.POST_TINT.colorInt(itemView.context), 51)
      drawable.setColor(ColorStateList.valueOf(tint))
    }

    companion object
  }

  class ItemAdapter(
    private val onSelect: (PopupItem) -> Unit
  ) : ListAdapter<PopupItem, ItemViewHolder>(PopupItem.DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
      val layout: View = LayoutInflater
          .from(parent.context)
          .inflate(LayoutIds.popup_list_item, parent, false)
      return ItemViewHolder(
          layout,
          onSelect
      )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
      val item = getItem(position)
      holder.bind(item)
    }
  }

  data class PopupItem(
    val id: String,
    val value: CharSequence
  ) {

    /**
     * Equality uses both id and value, so a relabelled item counts as changed content.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PopupItem) return false

      if (id != other.id) return false
      if (value != other.value) return false

      return true
    }

    override fun hashCode(): Int {
      var result = id.hashCode()
      result = 31 * result + value.hashCode()
      return result
    }

    override fun toString(): String = "Item(id=$id, value=$value)"

    /**
     * Handed to ListAdapter. Rows with the same id are treated as the same item, and changed text
     * triggers a rebind through areContentsTheSame.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<PopupItem>() {
      override fun areContentsTheSame(oldItem: PopupItem, newItem: PopupItem): Boolean =
          oldItem == newItem

      override fun areItemsTheSame(oldItem: PopupItem, newItem: PopupItem): Boolean =
          oldItem.id == newItem.id
    }
  }

}
