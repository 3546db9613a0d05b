/*
 * Shows messages posted through MessagePoster pipes. Each pipe's message LiveData is observed with
 * one shared observer, and every message becomes a Snackbar on the given view or, when no view is
 * held, a Toast on the application context. The owner must also register this object as a
 * lifecycle observer, because on ON_DESTROY it drops both views and detaches from all pipes.
 * Resource-string and error states show on red, text states follow their style, a hidden state
 * shows the no-connection text, and a clear state shows nothing.
 */
package uk.co.valroro.kernel.messages

import android.app.Application
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import app.logging2.LogHub
import app.messages.MessagePoster
import app.ui.attrs.getCustomThemeFromContext
import app.ui.attrs.withAlpha

import com.google.android.material.snackbar.Snackbar

import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class MessagePipeHandlerObserver constructor(private val context: Application, private var view: View?, private var fallbackView: View?) : LifecycleEventObserver {
    /**
     * A set, so observing the same pipe twice keeps a single entry for clearPipes to detach.
     */
    private val messagePipes = mutableSetOf<MessagePoster>()

    fun observePipe(owner: LifecycleOwner, messagePipe: MessagePoster) {
        messagePipes.add(messagePipe)
        // LiveData throws IllegalArgumentException when the same observer is added to one LiveData
        // under a second owner, so each pipe should be observed through one owner.
        messagePipe.message.observe(owner, messageObserver)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Views are dropped so the destroyed screen is not held, and then every pipe is detached.
        if (event == Lifecycle.Event.ON_DESTROY) {
            view = null
            fallbackView = null
            clearPipes()
        }
    }

    /**
     * Shared by all pipes so that clearPipes can remove it from each one.
     */
    private val messageObserver = Observer<MessagePoster.MessageState> { message -> showMessage(message) }

    private fun makePostTintSnackbar(view: View, text: String): Snackbar {
        // Text is parsed as compact HTML and stays on screen longer than the other styles; the
        // background and the action text share the theme's post_background color.
        return Snackbar.make(view, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT), Snackbar.LENGTH_LONG)
                .setTextColor(view.context.getCustomThemeFromContext().getColor("post_tint"))
                .setActionTextColor(view.context.getCustomThemeFromContext().getColor("post_background"))
                .setBackgroundTint(view.context.getCustomThemeFromContext().getColor("post_background"))
    }

    private fun makeGreenSnackbar(view: View, text: String): Snackbar {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
        val sbView = snackbar.view
        val sbTextId = R.id.snackbar_text
        // Colors are plain RGB values passed through withAlpha(1f).
        sbView.setBackgroundColor(0x01963E.withAlpha(1f))
        val color = 0xF4FAF5
        sbView.findViewById<TextView>(sbTextId).setTextColor(color.withAlpha(1f))
        snackbar.setActionTextColor(color.withAlpha(1f))
        return snackbar
    }

    private fun makeErrorSnackbar(view: View, error: BasicError): Snackbar {
        val snackbar = Snackbar.make(view, error.errorMessage, Snackbar.LENGTH_SHORT)
        val sbView = snackbar.view
        val sbTextId = R.id.snackbar_text
        sbView.setBackgroundColor(Color.RED)
        val color = 0xF4FAF5
        sbView.findViewById<TextView>(sbTextId).setTextColor(color.withAlpha(1f))
        snackbar.setActionTextColor(color.withAlpha(1f))
        return snackbar
    }

    private fun makeRegularSnackbar(view: View, text: String): Snackbar {
        return Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
    }

    private fun showSnackbar(view: View, message: MessagePoster.MessageState) {
        // Resource-string states are shown as errors on red. HiddenState goes to fallbackView when
        // one is set, with error code -1. ClearState yields null, so nothing is shown.
        val snackbar = when (message) {
            is MessagePoster.MessageState.ResIdState -> view.context.getString(message.textRes).let { makeErrorSnackbar(view, BasicError(errorMessage = it)) }
            is MessagePoster.MessageState.ErrorState -> message.error.let {
                // Errors are logged with their exception before they are shown.
                LogHub.logError("MessagePipeHandler", it.errorMessage, it.exception)
                makeErrorSnackbar(view, it)
            }
            is MessagePoster.MessageState.TextState -> when (message.style) {
                MessagePoster.MessageStyle.REGULAR -> makeRegularSnackbar(view, message.message)
                MessagePoster.MessageStyle.POST_TINT -> makePostTintSnackbar(view, message.message)
                MessagePoster.MessageStyle.GREEN -> makeGreenSnackbar(view, message.message)
            }
            is MessagePoster.MessageState.HiddenState -> view.context.getString(R.string.no_internet_connection)
                    .let { makeErrorSnackbar(fallbackView ?: view, BasicError(-1, it)) }
            is MessagePoster.MessageState.ClearState -> null
        }

        // The action dismisses this same Snackbar; the null checks skip both steps for ClearState.
        snackbar?.setAction("DISMISS") { _ -> snackbar.dismiss() }
        snackbar?.show()
    }

    private fun showToast(message: MessagePoster.MessageState) {
        // Same mapping as showSnackbar without styling: a text state's style is ignored and every
        // Toast is short.
        when (message) {
            is MessagePoster.MessageState.ResIdState -> context.getString(message.textRes)
                    .let { Toast.makeText(context, it, Toast.LENGTH_SHORT) }

            is MessagePoster.MessageState.ErrorState -> message.error.let {
                LogHub.logError("MessagePipeHandler", it.errorMessage, it.exception)
                Toast.makeText(context, it.errorMessage, Toast.LENGTH_SHORT)
            }

            is MessagePoster.MessageState.TextState -> Toast.makeText(context, message.message, Toast.LENGTH_SHORT)
            is MessagePoster.MessageState.HiddenState -> context.getString(R.string.no_internet_connection)
                    .let { Toast.makeText(context, it, Toast.LENGTH_SHORT) }
            is MessagePoster.MessageState.ClearState -> null
        }?.show()
    }

    private fun showMessage(message: MessagePoster.MessageState) {
        // The view is read at call time, so once ON_DESTROY nulls it, any later message goes to a
        // Toast.
        view?.let { showSnackbar(it, message) } ?: showToast(message)
    }

    fun clearPipes() {

        // map is used only for its side effects. Each pipe is cleared before the observer is
        // removed, and then the set is emptied so later observePipe calls start fresh.
        messagePipes.map {
            it.clear()
            it.message.removeObserver(messageObserver)
        }
        messagePipes.clear()
    }
}
