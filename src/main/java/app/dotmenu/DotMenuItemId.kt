package app.dotmenu

/**
 * Item types for Dot Menus
 */
enum class DotMenuItemId {

    REPORT_POST,

    REPORT_COMMENT,

    BLOCK_POST_NOTIFICATIONS,

    EDIT_POST,

    DELETE_POST,

    EDIT_COMMENT,

    DELETE_COMMENT,
}
