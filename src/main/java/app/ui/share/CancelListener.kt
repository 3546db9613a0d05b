/*
 * Declares a single no-argument callback for a cancel action.
 */
package app.ui.share

interface CancelListener {
    fun onCancel()
}
