/*
 * Creates a MessagePipeHandlerObserver from the fragment's application and the two views, and
 * registers it on the fragment's lifecycle rather than its view lifecycle before returning it.
 * requireActivity means the fragment must be attached.
 */
package messagepipe

import android.view.View
import androidx.fragment.app.Fragment
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver

/**
 * Builds the message observer of a screen: it shows the messages of the pipes it observes on view
 * (or fallbackView), and lets go of them when the fragment is destroyed.
 */
object MessagePipeObserverFactory {

    fun create(fragment: Fragment, view: View?, fallbackView: View?): MessagePipeHandlerObserver {
        val observer = MessagePipeHandlerObserver(fragment.requireActivity().application, view, fallbackView)
        fragment.lifecycle.addObserver(observer)
        return observer
    }
}
