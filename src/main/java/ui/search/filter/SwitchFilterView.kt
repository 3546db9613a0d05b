/*
 * Binds an on/off switch to a SearchField whose value this view only ever sets to true or null.
 * bind keeps the field and the callback, inflates the layout and shows the field's label. The
 * switch starts checked only when the value is exactly true. On each toggle, bind updates the
 * value and calls onValueChanged. clear nulls the value and unchecks the switch.
 */
package ui.search.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.members.search.SearchField
import extensions.bindCheckedChange
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R

class SwitchFilterView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), Clearable {

  var field: SearchField? = null
  private var onValueChanged: () -> Unit = {}

  fun bind(field: SearchField, onValueChanged: () -> Unit) {
    this.field = field
    this.onValueChanged = onValueChanged

    LayoutInflater.from(context).inflate(R.layout.item_search_filter_switch_option, this, true)

    findViewById<TextView>(ViewIds.tv_switch_label).setText(field.label)
    // Any other value, including null or a non-Boolean, leaves the switch unchecked.
    findViewById<SwitchCompat>(ViewIds.switchBox).isChecked =
            (field.value == true)

    // Unchecked means no filter, so the value is cleared rather than set to false
    findViewById<SwitchCompat>(ViewIds.switchBox).bindCheckedChange { _, checked ->
      if (checked) {
        field.value = true
      } else {
        field.value = null
      }
      onValueChanged()
    }
  }

  override fun clear() {
    field?.value = null
    findViewById<SwitchCompat>(ViewIds.switchBox).isChecked = false
  }
}
