/*
 * Hooks a DotMenuController calls when a refresh is requested and when one item's popup is
 * requested.
 */
package app.dotmenu

import android.app.Activity

interface DotMenuCallbacks {
    fun onMenuOpened(dotMenuViewModel: DotMenuController)
    fun onItemPopupRequested(activity: Activity, dotMenuViewModel: DotMenuController, rowElement: DotMenuItem, owner: Boolean?, anchor: IntArray)
}
