/*
 * Declares a single no-argument callback for a confirm action.
 */
package app.ui.share

interface ConfirmListener {
    fun onConfirm()
}
