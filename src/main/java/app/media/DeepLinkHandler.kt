package app.media

import app.media.NavigationHandler as AppNavigator

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavOptions
import billing7.SubscriptionRepository
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.EntryPoints
import deeplinks.navigateToDeepLink
import app.ui.findNavController2
import paywall.ui.PaywallNavigation
import app.player.SnackbarHelper
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.deeplink.IDeepLinkHandler
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.odins.R

class DeepLinkHandler(
    private val context: FragmentActivity,
    private val appRepository: AppRepository,
    private val paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory,
    private val subscriptionRepository: SubscriptionRepository,
    private val navController: NavController?
) : IDeepLinkHandler {

    /**
     * Each call builds a new SnackbarHelper bound to the activity.
     */
    private var subscriberToast: () -> SnackbarHelper = { SnackbarHelper(context) }

    companion object Factory {
        /**
         * The application's Hilt components must expose Dependencies as an entry point.
         * navController is optional and is used only by the delayed notifications path.
         */
        fun create(context: FragmentActivity, navController: NavController? = null): DeepLinkHandler {
            val component: Dependencies = EntryPoints.get(context.applicationContext, Dependencies::class.java)
            return DeepLinkHandler(context, component.getAppRepository(), component.getPaywallNavigationFactory(), component.getSubscriptionRepository(), navController)
        }
    }

    interface Dependencies {
        fun getPaywallNavigationFactory(): PaywallNavigation.PaywallNavigationFactory
        fun getAppRepository(): AppRepository
        fun getSubscriptionRepository(): SubscriptionRepository
    }

    /**
     * Created on the first paywall launch. LazyThreadSafetyMode.NONE uses no locking, so the first
     * access must come from a single thread.
     */
    private val paywallNavigator: PaywallNavigation by lazy(LazyThreadSafetyMode.NONE) {
        paywallNavigationFactory.createForActivity(context)
    }

    private var baseDeeplinkUrl = "deeplink://"

    /**
     * Without showNotifications, only the activity's nav controller is used; the constructor one
     * is not consulted. If no controller is found, nothing happens.
     */
    private fun navigate(uri: Uri, showNotifications: Boolean = false) {
        if (showNotifications) {
            showNotificationsAndNavigate(uri)
        } else {
            context.findNavController2()?.let { navController ->
                val navOptions: NavOptions = NavOptions.Builder().setPopUpTo(navController.graph.startDestination, false).build()
                val navRequest: NavDeepLinkRequest = NavDeepLinkRequest.Builder.fromUri(uri).build()
                // An IllegalArgumentException means no destination matches the URI, and the link
                // is dropped.
                try {
                    navController.navigate(navRequest, navOptions)
                } catch (e: IllegalArgumentException) {
                    // no destination in the graph matches the deep link
                }
            }
        }
    }

    /**
     * Selects the notifications tab when the bottom bar exists, then posts the navigation to the
     * main looper with a 10 ms delay. Because of the delay, the navigation runs after this call
     * and the tab selection have returned.
     */
    private fun showNotificationsAndNavigate(uri: Uri) {
        val bottomNavView = context.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        bottomNavView?.selectedItemId = R.id.notifications
        Handler(Looper.getMainLooper()).postDelayed({
            navigateToUri(this, uri)
        }, 10)
    }

    private fun navigateToUri(handler: DeepLinkHandler, uri: Uri) {
        // Prefers the nav controller given at construction and falls back to the activity's. The
        // URI goes to navigateToDeepLink rather than the NavDeepLinkRequest path in navigate.
        val navCtrl = handler.navController ?: handler.context.findNavController2()

        navCtrl?.let { navigateToDeepLink(it, uri) }
    }

    // region IDeepLinkHandler

    override fun openArchive(archiveId: Long, archiveSectionTag: String, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}archive/$archiveSectionTag/$archiveId/" + LeftIconMode.BACK), showNotifications)
    }

    override fun openArticle(articleId: Long, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}articles/$articleId//true"), showNotifications)
    }

    override fun openComment(postId: String, commentId: String, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}post/$postId/comments/$commentId"), showNotifications)
    }

    override fun openEvent(eventId: Long, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}event/$eventId"), showNotifications)
    }

    override fun openEvents(showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}events"), showNotifications)
    }

    override fun openFM(currentTab: Int, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}fm/$currentTab"), showNotifications)
    }

    override fun openFMConversation(conversationId: Long, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}messages/$conversationId"), showNotifications)
    }

    override fun openFriendsAndFollowersFollowers() {
        // Takes no showNotifications parameter, so it always uses the direct navigation path.
        navigate(Uri.parse("${baseDeeplinkUrl}friendsAndFollowers/${FriendsListType.FOLLOWERS}"))
    }

    override fun openGroup(groupId: String, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}group/$groupId"), showNotifications)
    }

    override fun openGroupDashboard(showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}groupdashboard"), showNotifications)
    }

    override fun openGroupImmersive(groupId: String, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}groupImmersive/$groupId"), showNotifications)
    }

    override fun openLanding(showNotifications: Boolean) {
        val bottomNavView = context.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // Only switches the bottom tab: showNotifications is unused and no URI is built.
        bottomNavView?.selectedItemId = com.appsflyer.R.id.home
    }

    override fun openLive(showNotifications: Boolean, streamId: String?) {
        streamId?.let {
            if (it.isNotEmpty()) {
                navigate(Uri.parse("${baseDeeplinkUrl}live/$it"), showNotifications)
            } else {
                navigate(Uri.parse("${baseDeeplinkUrl}live"), showNotifications)
            }
        } ?: navigate(Uri.parse("${baseDeeplinkUrl}live"), showNotifications)
    }

    override fun openMembersDirectory(showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}members"), showNotifications)
    }

    override fun openMembersSearch(query: String, showNotifications: Boolean) {
        if (query.isEmpty()) {
            navigate(Uri.parse("${baseDeeplinkUrl}search/members"), showNotifications)
        } else {
            navigate(Uri.parse("${baseDeeplinkUrl}search/members/$query"), showNotifications)
        }
    }

    override fun openMusicTrack(albumId: Long, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}music/$albumId"), showNotifications)
    }

    override fun openOneFeed(showNotifications: Boolean) {
        val page = appRepository.appSections().home()
        // If the home section is the onefeed, only the landing tab is selected. A null home
        // section or any other type navigates to group/onefeed.
        if (page?.type == SectionDto.SectionType.onefeed) {
            openLanding(showNotifications)
        } else {
            navigate(Uri.parse("${baseDeeplinkUrl}group/onefeed"), showNotifications)
        }
    }

    override fun openPost(postId: String, showNotifications: Boolean) {
        navigate(Uri.parse("${baseDeeplinkUrl}post/$postId/comments/${-1}"), showNotifications)
    }

    override fun openPremium(showNotifications: Boolean) {
        // Subscribers get a snackbar instead of the paywall, and showNotifications affects neither
        // branch.
        if (subscriptionRepository.isSubscribed()) {
            subscriberToast().showOkResource(R.string.you_are_subscriber)
        } else {
            showPaywall()
        }
    }

    override fun openSearch(query: String, showNotifications: Boolean) {
        if (query.isEmpty()) {
            navigate(Uri.parse("${baseDeeplinkUrl}search"), showNotifications)
        } else {
            navigate(Uri.parse("${baseDeeplinkUrl}search/$query"), showNotifications)
        }
    }

    override fun openWebView(url: String?, showNotifications: Boolean) {
        // A null url is passed as an empty string. The other flags are fixed here; only
        // showNotifications comes from the caller.
        AppNavigator.from(context).openWebView(
            url ?: "",
            needCloseButton = false,
            needToolbar = false,
            showNotifications = showNotifications,
            isClearable = true,
            isSessionAuth = true,
            internalDeepLink = ""
        )
    }

    // endregion

    private fun showPaywall() = paywallNavigator.launch()
}
