/*
 * Holds one web post element and acts on taps on it. setPostElementWeb must be called before
 * onPostClicked, because the field is lateinit and reading it earlier throws
 * UninitializedPropertyAccessException. A tap resolves the link into a deep-link request. The
 * request is then either opened as a web page or run through the deep-link executor with
 * navigation from the host activity. The tap is also recorded in analytics, and one second later
 * the list scrolls back to the top.
 */
package app.ui.postweb

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.DeepLinkHandler
import app.media.NavigationHandler
import deeplink.DeepLinkNavigator
import java.util.concurrent.TimeUnit
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.analytics.FeedType
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.deeplink.DeepLinkRequestType
import uk.co.valroro.disciple.core.deeplink.findPnObject
import uk.co.valroro.odins.R

class WebPostViewHolder(
    view: View,
    private val layoutManager: LinearLayoutManager,
    private val deepLinkExecutor: DeepLinkExecutor,
    private val analyticsEventsFacade: AnalyticsEventsFacade,
    private val navigationHandler: NavigationHandler
) : RecyclerView.ViewHolder(view) {

    private lateinit var postElementWeb: PostElementWeb

    fun setPostElementWeb(postElementWeb: PostElementWeb) {
        this.postElementWeb = postElementWeb
    }

    fun onPostClicked() {
        val deepLinkRequest = findPnObject(postElementWeb.link, postElementWeb.canShare)
        // Plain web links are opened directly; any other deep link goes through the executor
        if (deepLinkRequest.type == DeepLinkRequestType.HTTP) {
            // A null link is passed as "". The sharing flag follows canShare, and the next flag is
            // the inverse of actionButtonSecret.
            navigationHandler.openWebLinkWithOptions(
                postElementWeb.link ?: "",
                false,
                false,
                postElementWeb.canShare,
                !postElementWeb.actionButtonSecret,
                true,
                ""
            )
        } else {
            // The cast throws ClassCastException if the item view's context is not a
            // FragmentActivity, for example when it is a wrapped context.
            val activity = itemView.context as FragmentActivity
            // Stays null when no fragment has the nav_host_fragment id, and that null is then
            // handed to DeepLinkHandler.create.
            val navController = activity.supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment)
                ?.let { it.findNavController() }

            deepLinkExecutor.execute(
                DeepLinkNavigator(
                    deepLinkHandler = DeepLinkHandler.create(
                        activity,
                        navController
                    ),
                    navigationHandler = NavigationHandler.create(activity)
                ),
                false,
                deepLinkRequest
            )
        }

        // Recorded for both branches, after navigation has started; a missing groupKey is sent as
        // "".
        analyticsEventsFacade.postFeedActionButton(postElementWeb.getPostId(), FeedType.group, postElementWeb.groupKey ?: "")
        // One second is converted to 1000 ms, and the scroll is then posted on the item view's
        // message queue.
        itemView.postDelayed({ scrollToTop() }, TimeUnit.SECONDS.toMillis(1))
    }

    private fun scrollToTop() {
        // Jumps to adapter position 0 without a smooth-scroll animation.
        layoutManager.scrollToPosition(0)
    }
}
