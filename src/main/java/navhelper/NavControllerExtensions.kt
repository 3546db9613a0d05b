/*
 * Adds one back-stack helper to NavController.
 */
package navhelper

import androidx.navigation.NavController

/**
 * Pops the back stack back to the start destination of the graph.
 */
fun NavController.popToRoot() {
    // Passing false as inclusive keeps the start destination itself on the stack.
    popBackStack(graph.startDestination, false)
}
