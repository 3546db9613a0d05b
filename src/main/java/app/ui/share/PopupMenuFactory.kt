/*
 * ScreenConfig.setupMenuButton calls showMenu with the tapped button and its menuId.
 */
package app.ui.share

import android.view.View

/**
 * Shows a screen's overflow menu from its toolbar button.
 */
interface PopupMenuFactory {
    fun showMenu(view: View, menuId: Int)
}
