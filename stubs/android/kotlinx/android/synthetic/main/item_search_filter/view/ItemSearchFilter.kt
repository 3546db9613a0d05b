/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout item_search_filter: each looks its view up by id under the given view.
 */
package kotlinx.android.synthetic.main.item_search_filter.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import uk.co.valroro.odins.R

val View.label: TextView
    get() = findViewById(R.id.label)

val View.fieldsContainer: LinearLayout
    get() = findViewById(R.id.fieldsContainer)

val View.header: View
    get() = findViewById(R.id.header)

val View.arrow: ImageView
    get() = findViewById(R.id.arrow)

val View.btn_clear: TextView
    get() = findViewById(R.id.btn_clear)

val View.activeIndicator: View
    get() = findViewById(R.id.activeIndicator)

val View.divider: View
    get() = findViewById(R.id.divider)
