/*
 * Guards NavController.navigate against ids that neither the current destination nor the graph can
 * resolve, since navigate throws for those.
 */
package navigation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController

/**
 * Follows the action only when the current destination has it, so a second tap that arrives after
 * the first navigation does not crash; a destination id opens that destination of the graph.
 */
fun NavController.navigateSafely(@IdRes actionId: Int, args: Bundle? = null) {
    // The current destination's own actions are searched first, then the graph's; with no current
    // destination the lookup goes straight to the graph.
    val action = currentDestination?.getAction(actionId) ?: graph.getAction(actionId)
    // A graph node with this id also passes, so destination ids work; when nothing matches, the
    // call is dropped without error.
    if (action != null || graph.findNode(actionId) != null) navigate(actionId, args)
}
