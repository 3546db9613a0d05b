/*
 * A dropdown field that shows the chosen FieldOptions as chips and, when tapped, opens a popup
 * listing the option labels. options holds the choices given by setOptions. selectedOptions holds
 * the current picks, which change through setSelectedOptions, popup picks and chip taps. Options
 * are matched by label, so two options sharing a label act as one. multiselectable chooses the
 * chip layout and whether a pick replaces the existing one. onOptionSelectionChanged fires only
 * after popup adds and chip removals, not from setSelectedOptions or clearSelection.
 */
package uk.co.valroro.domain.members.filters.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.attrs.getCustomThemeFromContext
import app.ui3.hideKeyboardFrom
import uk.co.valroro.disciple.core.service.members.dto.FieldOption
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.view.flowLayout.MaxLinesFlowLayout
import uk.co.valroro.odins.R.id as ViewIds
import clicks.bind as bindClick
import util.DimensionUtils

class MultiSelectOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val options = arrayListOf<FieldOption>()
    private val selectedOptions = arrayListOf<FieldOption>()
    /**
     * Read when chips are created and when picks are made, so changing it later leaves existing
     * chips with their old layout.
     */
    var multiselectable = true
    /**
     * Receives the live selectedOptions list itself, which later picks and removals keep changing.
     */
    var onOptionSelectionChanged: (List<FieldOption>) -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.view_multiselect_dropdown, this, true)
        bindClick {
            // With no options set, tapping does nothing and no popup opens.
            if (options.size > 0) {
                showDropdown()
            }
        }
    }


    /**
     * Rebuilds all chips from the given list and does not call onOptionSelectionChanged.
     */
    fun setSelectedOptions(options: List<FieldOption>) {
        selectedOptions.clear()
        selectedOptions.addAll(options)
        findViewById<MaxLinesFlowLayout>(ViewIds.chips_container).removeAllViews()
        selectedOptions.forEach { option ->
            findViewById<MaxLinesFlowLayout>(ViewIds.chips_container).addView(createChip(option.label))
        }
    }

    /**
     * Replaces only the choices. The current selection and its chips are left as they are.
     */
    fun setOptions(options: List<FieldOption>) {
        this.options.clear()
        this.options.addAll(options)
    }

    /**
     * Does not notify onOptionSelectionChanged, so listeners keep their last list.
     */
    fun clearSelection(){
        selectedOptions.clear()
        findViewById<MaxLinesFlowLayout>(ViewIds.chips_container).removeAllViews()
    }

    fun showDropdown() {
        hideKeyboardFrom()
        val recyclerView = RecyclerView(context)
        val dropdownPopup = PopupWindow(context).apply {
            setBackgroundDrawable(context.getCustomThemeFromContext().getDrawable("filters_dropdown_background"))
            isOutsideTouchable = true
            // Focusable with outside touch enabled, so tapping outside the popup closes it.
            isFocusable = true
            // The popup matches this view's width and uses a fixed height of 200dp, with the list
            // scrolling beyond that.
            width = this@MultiSelectOptionView.width
            height = DimensionUtils.dpToPx(context, 200)
            contentView = recyclerView
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = OptionAdapter { item ->
            // In single-select mode a new choice replaces the current one
            if (!multiselectable) {
                selectedOptions.clear()
                findViewById<MaxLinesFlowLayout>(ViewIds.chips_container).removeAllViews()
            }
            // In multi-select mode, picking an already-chosen label returns before the dismiss, so
            // the popup stays open. In single-select mode the selection was just cleared, so this
            // check never matches.
            if (selectedOptions.find { it.label == item } != null) return@OptionAdapter

            options.find { it.label == item }?.let {
                selectedOptions.add(it)
                onOptionSelectionChanged(selectedOptions)
            }

            // The chip uses the tapped label, which always comes from options.map, so it matches
            // an entry added above.
            findViewById<MaxLinesFlowLayout>(ViewIds.chips_container).addView(createChip(item))

            dropdownPopup.dismiss()
        }

        adapter.items.clear()
        adapter.items.addAll(options.map { it.label })
        adapter.notifyDataSetChanged()

        recyclerView.adapter = adapter

        // Anchored below this view's bottom-left corner.
        dropdownPopup.showAsDropDown(this)
    }

    /**
     * Inflated without a parent, so the chip's root layout params are not applied until it is
     * added to chips_container.
     */
    private fun createChip(text: String): View {
        val chip = LayoutInflater.from(context).inflate(
            if (multiselectable) {
                R.layout.view_multiselect_dropdown_chip
            } else {
                R.layout.view_single_select_dropdown_chip
            }, null
        )
        chip.findViewById<DTextView>(ViewIds.label_text).text = text
        if (multiselectable) {
            // Tapping a chip removes it and deselects its option
            chip.bindClick {
                findViewById<MaxLinesFlowLayout>(ViewIds.chips_container).removeView(chip)
                // Looks up the first option with the chip's text and removes it from the selection
                // by equality.
                options.firstOrNull { it.label == text }?.let {
                    selectedOptions.remove(it)
                    onOptionSelectionChanged.invoke(selectedOptions)
                }
            }
        }
        return chip
    }

    /**
     * Lists plain label strings, and each row click hands its label back through onClick.
     */
    class OptionAdapter(
        private val onClick: (String) -> Unit
    ) : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {

        val items = arrayListOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filter_dropdown, parent, false)
            return OptionViewHolder(view, onClick)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            holder.bind(items[position])
        }

        class OptionViewHolder(itemView: View, val onClick: (String) -> Unit) :
            RecyclerView.ViewHolder(itemView) {

            fun bind(text: String) {
                itemView.findViewById<DTextView>(ViewIds.label_text).text = text
                // Set on every bind, so a recycled row reports the label it currently shows.
                itemView.bindClick { onClick.invoke(text) }
            }
        }
    }

}
