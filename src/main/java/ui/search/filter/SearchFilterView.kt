/*
 * Renders one collapsible filter section: a header with label, active indicator and clear button
 * over a container of per-field editor views built from a FilterSource. bindFilter must be called
 * first, since it sets filter, inflates the layout and builds the views, either one per field by
 * type or range views from paired number fields. Every field change runs one callback that
 * restyles the header, recomputes dependent-field visibility and then notifies the owner.
 */
package ui.search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.forEach
import app.members.search.FieldType
import app.members.search.FilterSource
import app.members.search.SearchField
import app.ui.attrs.getCustomThemeFromContext
import clicks.bind
import app.ui.views.setEditTextColor
import app.ui3.setGone
import kotlinx.android.synthetic.main.item_search_filter.view.*
import uk.co.valroro.odins.R

class SearchFilterView : FrameLayout, Clearable {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    lateinit var filter: FilterSource
    var onFilterValueChanged: () -> Unit = {}

    override fun clear() {
        // Only children implementing Clearable are reset; afterwards the header is restyled, the
        // owner notified and the container collapsed.
        fieldsContainer.forEach {
            if (it is Clearable) {
                it.clear()
            }
        }
        updateHeaderStyle()
        onFilterValueChanged()
        fieldsContainer.setGone(true)
    }

    /**
     * Keeps the filter's field order; NUMBER reuses the string editor with its numeric flag set,
     * and any other type gets no view.
     */
    fun buildFilterFieldViews(onChange: () -> Unit): LinkedHashMap<SearchField, View> {
        val fieldViews = linkedMapOf<SearchField, View>()
        filter.fields.forEach { field ->
            val v: View? = when (field.type) {
                FieldType.LIST -> MultiSelectFilterView(context).apply {
                    bindField(field, filter.isEqualsField, onChange)
                }
                FieldType.STRING -> StringFilterView(context).apply {
                    bind(field, false, onChange)
                }
                FieldType.NUMBER -> StringFilterView(context).apply {
                    bind(field, true, onChange)
                }
                FieldType.BOOLEAN -> SwitchFilterView(context).apply {
                    bind(field, onChange)
                }
                else -> null
            }
            if(v != null) {
                fieldViews.put(field, v)
            }
        }
        return fieldViews
    }

    // Each pair of consecutive number fields becomes one range view, keyed by the pair's second field.
    fun buildPairedNumberViews(onChange: () -> Unit): LinkedHashMap<SearchField, View> {
        val fieldViews = linkedMapOf<SearchField, View>()
        val numberFields = filter.fields.filter { it.type == FieldType.NUMBER }
        numberFields.forEachIndexed { index, field ->
            if ((index + 1) % 2 == 0) {
                val v = RangeFilterView(context).apply {
                    bind(numberFields[index - 1], field, onChange)
                }
                fieldViews.put(field, v)
            }
        }
        return fieldViews
    }

    fun bindFilter(filter: FilterSource, onFilterValueChanged: () -> Unit) {
        this.filter = filter
        this.onFilterValueChanged = onFilterValueChanged

        LayoutInflater.from(context).inflate(R.layout.item_search_filter, this, true)
        label.text = filter.label
        // Starts expanded only when hasNtcField is true.
        fieldsContainer.setGone(!filter.hasNtcField())

        header.bind {
            // Toggles the container, then sets the arrow from the new state: 180 degrees when
            // expanded, 0 when collapsed.
            fieldsContainer.setGone(fieldsContainer.visibility == View.VISIBLE)
            arrow.rotation = if (fieldsContainer.visibility == View.VISIBLE) 180f else 0f
        }
        btn_clear.bind { clear() }

        // The callback below captures this map and runs only after it is filled, so
        // updateFieldVisibility sees the built views.
        val fieldViews = LinkedHashMap<SearchField, View>()
        val onFieldValueChanged: () -> Unit = {
            updateHeaderStyle()
            updateFieldVisibility(fieldViews)
            onFilterValueChanged()
        }
        if (filter.isRangeField) {
            fieldViews.putAll(buildPairedNumberViews(onFieldValueChanged))
        } else {
            fieldViews.putAll(buildFilterFieldViews(onFieldValueChanged))
        }
        for (field in fieldViews.keys) {
            fieldsContainer.addView(fieldViews[field])
        }

        // Runs once so header style and dependent visibility match the initial values; this also
        // notifies the owner.
        onFieldValueChanged()
    }

    fun updateHeaderStyle() {
        val colourKeyStandard = context.getCustomThemeFromContext().getColor("post_text")
        val colourKeyActive = context.getCustomThemeFromContext().getColor("post_tint")
        if (filter.hasNtcField()) {
            label.setEditTextColor(colourKeyActive)
            activeIndicator.visibility = View.VISIBLE
            btn_clear.visibility = View.VISIBLE
        } else {
            label.setEditTextColor(colourKeyStandard)
            activeIndicator.visibility = View.GONE
            btn_clear.visibility = View.GONE
        }
    }

    // Shows a field's view only when the field it depends on holds the required value.
    fun updateFieldVisibility(fieldViews: Map<SearchField, View>) {
        for (field in filter.fields) {
            val dependentView = fieldViews[field]
            // Each condition sets the view's visibility in turn, so with several conditions the
            // last one processed decides.
            field.onlyIfFields?.forEach {
                val fieldName = it.name
                val fieldValue = it.value
                val dependentField = filter.fields.firstOrNull { f -> f.name == fieldName }
                val dependentValue = dependentField?.value2
                val dependentValues = dependentField?.selectedOptions?.map { it.value } ?: listOf()
                // A list value matches if any selected option of the named field is in it, a
                // scalar must equal value2, and with no value the named field only has to be
                // active; a missing named field hides the view in every case.
                val shouldShow: Boolean = when {
                    fieldValue is List<*> -> dependentValues.any { it in fieldValue }
                    fieldValue != null -> dependentValue == fieldValue
                    else -> dependentField?.isActive ?: false
                }
                dependentView?.setGone(!shouldShow)
            }
        }
    }

    fun showDivider() {
        divider.setGone(false)
    }

    fun hideDivider() {
        divider.setGone(true)
    }
}
