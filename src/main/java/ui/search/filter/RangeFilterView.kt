/*
 * Lets the user type a lower and an upper bound for a search range, and writes each bound into its
 * own SearchField. bind stores both fields and the callback, then inflates the layout. It fills
 * the two boxes from the current values, and on each edit stores the text (or null when blank) and
 * calls onValueChanged. clear sets both values to null and empties both boxes, and needs bind to
 * have run first so the views exist.
 */
package ui.search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.members.search.SearchField
import extensions.textChangedListener
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DEditText

class RangeFilterView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), Clearable {

  private var fromField: SearchField? = null
  private var toField: SearchField? = null
  var onValueChanged: () -> Unit = {}

  fun bind(fieldFrom: SearchField, fieldTo: SearchField, onValueChanged: () -> Unit) {
    this.fromField = fieldFrom
    this.toField = fieldTo
    this.onValueChanged = onValueChanged

    LayoutInflater.from(context).inflate(R.layout.item_search_filter_range_option, this, true)

    val etMinValue = findViewById<DEditText>(ViewIds.from)
    // A null value gives null text, so the box starts empty.
    etMinValue.setText(fieldFrom.value?.toString())
    val etMaxValue = findViewById<DEditText>(ViewIds.to)
    etMaxValue.setText(fieldTo.value?.toString())

    // Blank input clears the field's value
    etMinValue.textChangedListener { onTextChanged { newText ->
      fieldFrom.value = if (newText.isNullOrBlank()) null else newText.toString()
      onValueChanged()
    } }

    etMaxValue.textChangedListener { onTextChanged { newText ->
      fieldTo.value = if (newText.isNullOrBlank()) null else newText.toString()
      onValueChanged()
    } }
  }

  override fun clear() {
    fromField?.value = null
    toField?.value = null
    findViewById<DEditText>(ViewIds.from).setText(null)
    findViewById<DEditText>(ViewIds.to).setText(null)
  }
}
