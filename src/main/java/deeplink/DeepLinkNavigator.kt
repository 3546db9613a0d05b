package deeplink

import androidx.fragment.app.FragmentActivity
import app.ui.findNavController2
import app.media.DeepLinkHandler
import app.media.NavigationHandler
import uk.co.valroro.disciple.core.deeplink.DeepLinkNavigation
import uk.co.valroro.disciple.core.deeplink.IDeepLinkHandler
import uk.co.valroro.disciple.core.deeplink.INavigationHandler

/**
 * Encapsulates the [DeepLinkHandler] and [NavigationHandler] to bridge the CoreContract interface
 * methods to actual implementation.
 *
 * @param deepLinkHandler the delegate for handling deep link urls
 * @param navigationHandler the delegate for routing/in-app-navigation
 */
class DeepLinkNavigator(
    private val deepLinkHandler: DeepLinkHandler,
    private val navigationHandler: NavigationHandler,
) : DeepLinkNavigation {

    /**
     * Both accessors return the constructor delegates, so repeated calls yield the same instances.
     */
    override fun deepLinkHandler(): IDeepLinkHandler = deepLinkHandler

    override fun navigationHandler(): INavigationHandler = navigationHandler

    /**
     * The invoke operator lets callers write DeepLinkNavigator(activity, handler) and receive the
     * interface type.
     */
    companion object {
        /**
         * Creates the navigator instance for provided activity
         */
        operator fun invoke(activity: FragmentActivity, navigationHandler: NavigationHandler): DeepLinkNavigation {
            // The controller is looked up from the activity, so the activity must already host a
            // navigation graph.
            val controller = activity.findNavController2()
            val linkHandler = DeepLinkHandler.create(activity, controller)
            // The given navigation handler is passed through unchanged; only the deep link handler
            // is built here.
            return DeepLinkNavigator(linkHandler, navigationHandler)
        }
    }
}
