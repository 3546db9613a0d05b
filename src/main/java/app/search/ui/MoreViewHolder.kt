/*
 * Binds a section header that shows a ToggleTitleItem's title and a see-all button whose taps call
 * seeAllClick. Any other SearchItem type leaves the row unchanged.
 */
package app.search.ui

import android.view.View
import android.widget.TextView
import clicks.bind
import model.Identifiable
import app.ui3.setGone
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.odins.R

internal class MoreViewHolder(val rootView: View, val seeAllClick: () -> Unit) : BaseEndlessListViewHolder2(rootView) {
    val label by lazy { rootView.findViewById<TextView>(R.id.label) }
    val seeAll by lazy { rootView.findViewById<View>(R.id.btnSeeAll) }

    init {
        // Reading seeAll here resolves its lazy lookup during construction, so the listener is
        // attached once for the holder's lifetime.
        seeAll.bind {
            seeAllClick()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun bindElement(element: SearchItem, ev: Void?) {
        when (element) {
            is SearchItem.ToggleTitleItem -> {
                label.text = element.title
                // setGone receives the negated flag, so a flag of true passes false.
                seeAll.setGone(!element.flag)
            }
            else -> {}
        }
    }

    override fun bindCustomView(element: Identifiable, ev: Any?) {
        bindElement(element as SearchItem, ev as Void?)
    }
}
