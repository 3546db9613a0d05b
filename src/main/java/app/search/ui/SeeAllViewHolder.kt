/*
 * Binds a section header for a FlaggedTitleItem: the label takes the title, the see-all button's
 * visibility follows flag, and taps on it go to seeAllClick.
 */
package app.search.ui

import android.view.View
import android.widget.TextView
import clicks.bind
import model.Identifiable
import app.ui3.setGone
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.odins.R

internal class SeeAllViewHolder(val rootView: View, val seeAllClick: () -> Unit) : BaseEndlessListViewHolder2(rootView) {
    val label by lazy { rootView.findViewById<TextView>(R.id.label) }
    val seeAll by lazy { rootView.findViewById<View>(R.id.btnSeeAll) }

    init {
        // Accessing seeAll in init forces its lazy lookup at construction time.
        seeAll.bind {
            seeAllClick()
        }
    }

    fun bindElement(element: SearchItem, ev: Void?) {
        when (element) {
            is SearchItem.FlaggedTitleItem -> {
                label.text = element.title
                // The negated flag is passed on: a flag of true passes false and a flag of false
                // passes true.
                seeAll.setGone(!element.flag)
            }
            else -> {}
        }
    }

    /**
     * The cast throws ClassCastException for an element that is not a SearchItem.
     */
    override fun bindCustomView(element: Identifiable, ev: Any?) {
        bindElement(element as SearchItem, ev as Void?)
    }
}
