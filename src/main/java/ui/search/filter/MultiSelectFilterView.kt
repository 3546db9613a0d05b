/*
 * Wraps an inflated option list view and keeps a SearchField's selected options in step with the
 * user's picks, reporting each change to a caller-supplied callback. bindField must run before
 * clear, because clear uses multiSelectOptionView from the layout that bindField inflates.
 */
package ui.search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.members.search.SearchField
import kotlinx.android.synthetic.main.item_search_filter_multi_select_option.view.*
import uk.co.valroro.odins.R

class MultiSelectFilterView : FrameLayout, Clearable {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    var field: SearchField? = null
    var onValueChanged: () -> Unit = {}
    var multiSelect: Boolean = false

    fun bindField(field: SearchField, multiSelect: Boolean, onValueChanged: () -> Unit) {
        this.field = field
        this.multiSelect = multiSelect
        this.onValueChanged = onValueChanged

        // Inflates the option layout into this view, which supplies multiSelectOptionView for the
        // lines below and for clear.
        LayoutInflater.from(context).inflate(R.layout.item_search_filter_multi_select_option, this, true)

        multiSelectOptionView.multiselectable = multiSelect
        multiSelectOptionView.setOptions(field.options)
        multiSelectOptionView.setSelectedOptions(field.selectedOptions)
        // Each change replaces the field's selected options with the full list the option view
        // reports, then notifies the caller.
        multiSelectOptionView.onOptionSelectionChanged = { options ->
            field.selectedOptions.clear()
            field.selectedOptions.addAll(options)
            onValueChanged()
        }
    }

    override fun clear() {
        // Resets the field's value and selections and the visible selection, but does not call
        // onValueChanged; the parent filter view notifies its owner itself.
        field?.value = null
        field?.selectedOptions?.clear()
        multiSelectOptionView.clearSelection()
    }
}
