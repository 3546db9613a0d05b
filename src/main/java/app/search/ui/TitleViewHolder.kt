/*
 * Binds a header row that shows a TitleSubtitleItem's title and, when one is present, its
 * subtitle. Any other SearchItem type is ignored.
 */
package app.search.ui

import android.view.View
import android.widget.TextView
import model.Identifiable
import app.ui3.setGone
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.odins.R

internal class TitleViewHolder(val rootView: View) : BaseEndlessListViewHolder2(rootView) {
    val label by lazy { rootView.findViewById<TextView>(R.id.label) }
    val labelSubtitle by lazy { rootView.findViewById<TextView>(R.id.label_subtitle) }

    fun bindElement(element: SearchItem, ev: Void?) {
        when (element) {
            is SearchItem.TitleSubtitleItem -> {
                // Visibility depends only on whether subtitle is null, not on its length.
                labelSubtitle.setGone(element.subtitle == null)
                label.text = element.title
                labelSubtitle.text = element.subtitle
            }
            else -> {}
        }
    }

    /**
     * The cast throws ClassCastException if the element is not a SearchItem.
     */
    override fun bindCustomView(element: Identifiable, ev: Any?) {
        bindElement(element as SearchItem, ev as Void?)
    }
}
