/*
 * Keeps a dot menu's state in LiveData and passes refresh and item-popup requests to the
 * callbacks. Every state change uses setValue, so each call must be made on the main thread.
 */
package app.dotmenu

import android.app.Activity
import androidx.lifecycle.MutableLiveData

class DotMenuController(val callbacks: DotMenuCallbacks?) {

    val menuState = MutableLiveData<DotMenuData>()
    private var enabled = true

    fun requestRefresh() {
        if (enabled) {
            callbacks?.onMenuOpened(this)
        }
    }

    fun setEnabled(boolean: Boolean) {
        enabled = boolean
        menuState.setValue(DotMenuData(boolean, false, null, emptyList()))
    }

    /**
     * Observers that are active now receive the items during this setValue. postState then clears
     * them, so the stored value and any later observers see an empty list.
     */
    fun updateMenu(blocked: Boolean, dotMenuItems: List<DotMenuItem>) {
        menuState.setValue(DotMenuData(enabled, false, blocked, dotMenuItems))
        postState()
    }

    fun postState() {
        menuState.setValue(DotMenuData(enabled, false, null, emptyList()))
    }

    fun showProgress() {
        menuState.setValue(DotMenuData(enabled, true, null, emptyList()))
    }

    fun showItemMenu(activity: Activity, owner: Boolean?, item: DotMenuItem, anchor: IntArray) {
        callbacks?.onItemPopupRequested(activity, this, item, owner, anchor)
    }
}
