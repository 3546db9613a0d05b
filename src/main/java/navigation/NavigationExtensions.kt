package navigation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController

/**
 * Follows the action only when the current destination has it, so a second tap that arrives after
 * the first navigation does not crash.
 */
fun NavController.navigateSafely(@IdRes actionId: Int, args: Bundle? = null) {
    val action = currentDestination?.getAction(actionId) ?: graph.getAction(actionId)
    if (action != null) navigate(actionId, args)
}
