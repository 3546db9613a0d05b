package app.dotmenu

/**
 * Snapshot posted to observers; blocked is null when unknown.
 */
data class DotMenuData(
    val enabled: Boolean,
    val showProgress: Boolean,
    val blocked: Boolean?,
    val openMenu: List<DotMenuItem>
)
