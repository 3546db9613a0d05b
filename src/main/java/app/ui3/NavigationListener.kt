/*
 * Callback contract a screen uses to report back, next, retry and loading-state changes.
 */
package app.ui3

interface NavigationListener {
    fun onBack()

    fun onNext()

    fun onLoadingChanged(isLoading: Boolean)

    fun onRetry()
}
