/*
 * Builds and shows a dot-menu popup beside an anchor view. It adds only the rows of visible items
 * and sizes the window to the measured content width. Picking a row passes its item to the
 * listener and then dismisses the window.
 */
package app.dotmenu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.layout.DLinearLayout
import uk.co.valroro.theme.widget.text.DTextView
import clicks.bind
import app.ui3.layoutInflater

class DotMenuPresenter {

    private fun DotMenuPresenter.showPopup(anchor: View, dotMenuItems: List<DotMenuItem>, listener: (DotMenuItem) -> Unit) {

        // Starts as null so the row actions can capture it; it is assigned before the window is
        // shown.
        var popupWindow: PopupWindow? = null

        val popup = anchor.layoutInflater().inflate(R.layout.widget_three_dots_popup, null)

        // set the menu items and visibility
        for (item in dotMenuItems) {
            val menuItem = anchor.layoutInflater().inflate(R.layout.widget_three_dots_popup_item, null)
            menuItem.findViewById<DTextView>(ViewIds.menuItemText).text = item.message
            menuItem.bind {
                listener(item)
                popupWindow?.dismiss()
            }
            menuItem.isEnabled = item.enabled

            if (item.visible) {
                popup.findViewById<DLinearLayout>(ViewIds.menuItemsContainer).addView(menuItem)
            }
        }

        // Measuring with zero specs, which mean UNSPECIFIED, gives the content's natural width,
        // and the window uses that width.
        popup.measure(0, 0)

        popupWindow = PopupWindow(popup, popup.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.elevation = 20f
        // Offsetting x by minus the width places the popup below the anchor with its right edge at
        // the anchor's left edge. For example, a width of 300 makes it span the 300 pixels to the
        // left of the anchor.
        popupWindow.showAsDropDown(anchor, -popup.measuredWidth, 0)
    }

    fun show(anchor: View, dotMenuItems: List<DotMenuItem>, listener: (DotMenuItem) -> Unit) {
        showPopup(anchor, dotMenuItems, listener)
    }
}
