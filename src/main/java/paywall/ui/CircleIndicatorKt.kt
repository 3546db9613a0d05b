/*
 * Attaches a circle indicator to a pager, shows it only while the adapter holds more than one
 * page, and tints it with theme colors. Visibility is worked out again each time the adapter
 * observer fires.
 */
package paywall.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import me.relex.circleindicator.CircleIndicator3
import ui.theme.ThemeColor

internal fun <T : RecyclerView.ViewHolder> CircleIndicator3.bindIndicator(
    viewPager: ViewPager2,
    adapter: RecyclerView.Adapter<T>
) {
    this.setViewPager(viewPager)
    // Runs on adapter changes: an adapter with zero or one item hides the dots entirely, and two
    // or more items show them.
    adapter.registerAdapterObserver {
        this.setVisibility(
            if (adapter.itemCount > 1) View.VISIBLE else View.GONE
        )
    }
    adapter.registerAdapterDataObserver(adapterDataObserver)

    val tintContext = this.context
    val tintColor = ThemeColor.WALL_TINT.colorInt(tintContext)
    val detailContext = this.context
    val detailColor = ThemeColor.WALL_DETAIL.colorInt(detailContext)

    tintIndicator(tintColor, detailColor)
}
