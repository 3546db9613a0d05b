/*
 * Shows Material snackbars on one anchor view: red error bars built by showColoredMessage, plain
 * messages with an OK action, and top-placed or HTML messages with a CLOSE action. When built from
 * an activity, the anchor is its error_snackbar view or else its content root; with no anchor, the
 * anchor-based methods show nothing and return null. Only red bars are remembered, which lets the
 * offline notice avoid stacking on a visible one.
 */
package app.player

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import com.google.android.material.snackbar.Snackbar
import uk.co.valroro.odins.R

/**
 * Helps show snackbars
 *
 * @param anchorView view to be used as a parent when showing a snackbar
 */
class SnackbarHelper(private val anchorView: View?) {

    constructor(activity: Activity?) : this(findAnchor(activity))

    /**
     * Set only by showColoredMessage; OK and CLOSE snackbars are never tracked.
     */
    private var currentSnackbar: Snackbar? = null

    companion object {
        private fun findAnchor(activity: Activity?): View? {
            return activity?.findViewById<View?>(R.id.error_snackbar)
                    ?: activity?.findViewById<View>(android.R.id.content)
        }
    }

    /**
     * Builds and records the red snackbar but does not show it; callers call show() on the result.
     */
    fun showColoredMessage(message: String, duration: Int): Snackbar? {
        return anchorView?.let { container ->
            return Snackbar.make(container, message, duration).apply {

                // Set the snackbar background
                view.setBackgroundColor(Color.RED)

                // Change the text color
                val textView = view.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                textView.setBackgroundColor(Color.RED)
                currentSnackbar = this
            }
        }
    }

    fun showRedMessage(message: String?) {
        message?.let {
            showColoredMessage(it, Snackbar.LENGTH_LONG)?.show()
        }
    }

    /**
     * The string is resolved with the anchor's context, so no anchor means no lookup and a null
     * result.
     */
    fun showRedResource(textRes: Int, duration: Int): Snackbar? =
        anchorView?.let {
            val text = it.context.getString(textRes)
            showColoredMessage(text, duration)
        }

    /**
     * A throwable without a message falls back to the something_wrong text.
     */
    fun showThrowable(throwable: Throwable) {
        anchorView?.let { view ->
            val message = throwable.message ?: view.context.getString(R.string.something_wrong)
            showRedMessage(message)
        }
    }

    /**
     * Returns early while an earlier red bar from this helper is still showing, so repeated
     * offline checks do not stack.
     */
    fun showNoInternetIfOffline() {
        if (isSnackbarShown()) {
            return
        }

        showRedResource(R.string.no_internet_connection, Snackbar.LENGTH_LONG)?.show()
    }

    fun showNoInternetPersistent() {
        showRedResource(R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE)?.show()
    }

    fun isSnackbarShown(): Boolean {
        return currentSnackbar?.isShown ?: false
    }

    fun showOkMessage(message: String?) {
        anchorView?.let { view ->
            if (message != null) {
                val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                validate(snackbar)
            }
        }
    }

    fun showOkResource(textResId: Int) {
        anchorView?.let { view ->
            val snackbar = Snackbar.make(view, textResId, Snackbar.LENGTH_LONG)
            validate(snackbar)
        }
    }

    /**
     * The empty OK handler means tapping it only dismisses the snackbar.
     */
    fun validate(snackbar: Snackbar) {
        snackbar.setAction("OK") { }.show()
    }

    fun showMessageWithClose(view: View, message: String, duration: Int, colorResourceId: Int) {
        // The LENGTH_LONG given to make is replaced by the caller's duration on the next line.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).apply {
            setDuration(duration)
            this.view.apply {
                // This cast holds only when the snackbar sits in a CoordinatorLayout; otherwise it
                // throws a ClassCastException.
                layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                    gravity = Gravity.TOP
                }
            }
            setTextColor(colorResourceId)
            setActionTextColor(colorResourceId)
            setAction("CLOSE") { }.show()
        }

    }

    fun showHtmlWithClose(view: View, message: String, duration: Int, colorResourceId: Int) {
        Snackbar.make(view, HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT), Snackbar.LENGTH_LONG).apply {
            setDuration(duration)
            setTextColor(colorResourceId)
            setActionTextColor(colorResourceId)
            setAction("CLOSE") { }.show()
        }

    }

    /**
     * A message on the red bar; a null message shows nothing.
     */
    fun showMessage(message: String?) = showRedMessage(message)

    /**
     * Tells that there is no internet connection.
     */
    fun showNoConnection() {
        showRedResource(R.string.no_internet_connection, Snackbar.LENGTH_LONG)?.show()
    }
}
