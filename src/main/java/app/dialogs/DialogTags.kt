/*
 * Derives each tag from the lowercased enum name, so Sticker gives dialog_sticker.
 */
package app.dialogs

/**
 * The fragment tags of the app's dialogs.
 */
enum class DialogTags {
    Sticker;

    fun tag(): String = "dialog_${name.lowercase()}"
}
