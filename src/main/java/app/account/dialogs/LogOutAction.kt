/*
 * Declares the logout step used by the account deletion success dialog.
 */
package app.account.dialogs

import androidx.fragment.app.FragmentActivity

interface LogOutAction {
    fun logOut(activity: FragmentActivity)
}
