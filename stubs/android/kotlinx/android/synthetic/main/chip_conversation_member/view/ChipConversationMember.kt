/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout chip_conversation_member: each looks its view up by id under the given view.
 */
package kotlinx.android.synthetic.main.chip_conversation_member.view

import android.view.View
import android.widget.TextView
import uk.co.valroro.odins.R

val View.ChipName: TextView
    get() = findViewById(R.id.ChipName)

val View.ChipRemove: View
    get() = findViewById(R.id.ChipRemove)
