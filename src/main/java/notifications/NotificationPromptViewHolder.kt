/*
 * Header row that asks about notifications. Its not-now and turn-on buttons call the two
 * constructor callbacks, wired in init, where the lazy view lookups first run.
 */
package notifications

import android.view.View
import clicks.bind as setOnClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.odins.R

class NotificationPromptViewHolder(
    val root: View,
    val notNowClicked: () -> Unit,
    val openSettingsClicked: () -> Unit
) : BaseEndlessListViewHolder2(root) {

    val btnNotNow: View by lazy { root.findViewById<View>(R.id.btn_not_now) }
    val btnOpenSettings: View by lazy { root.findViewById<View>(R.id.btn_turn_on) }

    init {
        btnNotNow.setOnClick { notNowClicked() }
        btnOpenSettings.setOnClick { openSettingsClicked() }

    }
}
