/*
 * Adapts AppDataClearer to DialogLauncher: show passes the activity and callback straight to
 * logOut.
 */
package app.injection

import androidx.fragment.app.FragmentActivity
import app.di.AppDataClearer
import billing5.DialogLauncher

class LogoutAdapter(
	private val clearAppDataAndLogout: AppDataClearer
) : DialogLauncher {

	override fun show(activity: FragmentActivity, onLogOut: () -> Unit) {
		clearAppDataAndLogout.logOut(activity, onLogOut)
	}
}
