/*
 * One popup entry: its text, visibility and enabled state.
 */
package app.dotmenu

data class DotMenuItem(
    val id: DotMenuItemId,
    val visible: Boolean,
    val enabled: Boolean,
    val message: String?
)
