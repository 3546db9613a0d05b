/*
 * Declares a callback that reports a change between visible and hidden.
 */
package app.ui.share

interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
