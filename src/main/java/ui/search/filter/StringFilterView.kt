/*
 * Shows one editable box bound to a single SearchField, with digit-only input when numeric is
 * true. bind keeps the field, the flag and the callback, then inflates the layout. It shows the
 * current value and sets the input type, and on each edit stores the text (or null when blank) and
 * calls onValueChanged. clear nulls the value and empties the box, and needs bind to have inflated
 * the layout first.
 */
package ui.search.filter

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.members.search.SearchField
import extensions.textChangedListener
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DEditText

class StringFilterView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), Clearable {

  var field: SearchField? = null
  var numeric = false
  var onValueChanged: () -> Unit = {}

  fun bind(field: SearchField, numeric: Boolean, onValueChanged: () -> Unit) {
    this.field = field
    this.numeric = numeric
    this.onValueChanged = onValueChanged

    LayoutInflater.from(context).inflate(R.layout.item_search_filter_string_option, this, true)

    val etStringValue = findViewById<DEditText>(ViewIds.editText)
    etStringValue.setText(field.value?.toString())

    // Values are still stored as strings when numeric is set; only the input type changes.
    findViewById<DEditText>(ViewIds.editText).inputType =
            if (numeric) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT

    // Blank input clears the field's value
    findViewById<DEditText>(ViewIds.editText).textChangedListener { onTextChanged { newText ->
      field.value = if (newText.isNullOrBlank()) null else newText.toString()
      onValueChanged()
    } }
  }

  override fun clear() {
    field?.value = null
    findViewById<DEditText>(ViewIds.editText).setText(null)
  }
}
