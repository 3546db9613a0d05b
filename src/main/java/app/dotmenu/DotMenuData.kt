/*
 * Snapshot of a dot menu's state; blocked is null unless it was set by updateMenu.
 */
package app.dotmenu

data class DotMenuData(
    val isEnabled: Boolean,
    val isShowProgress: Boolean,
    val blocked: Boolean?,
    val openMenu: List<DotMenuItem>
)
