/*
 * Supplies the single shared fragment tag for the app's dialogs.
 */
package dialogs

/**
 * The tag under which the app's dialog fragments are shown.
 */
object BaseDialog {
    fun tag(): String = "BaseDialog"
}
