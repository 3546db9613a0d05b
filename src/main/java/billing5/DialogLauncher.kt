/*
 * Shows a dialog from a FragmentActivity, taking a no-argument callback.
 */
package billing5

import androidx.fragment.app.FragmentActivity as d_2

interface DialogLauncher {

    fun show(fragmentManager: d_2, callback: () -> Unit)
}
