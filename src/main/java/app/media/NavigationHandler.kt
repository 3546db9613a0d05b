package app.media

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavDeepLinkRequest
import app.ui.findNavController2
import app.video.player.ScaleMode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import uk.co.valroro.activity.MagicLinkCodeActivity
import uk.co.valroro.activity.MagicLinkEmailActivity
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.PasswordresetActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.INavigationHandler
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.disciple.core.service.config.dto.OnboardingWebviewDto
import uk.co.valroro.domain.account.UpdateAccountActivity
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.domain.webview.WebViewFragment
import uk.co.valroro.domain.welcome.OnboardingWebActvity
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.domain.welcome.WelcomeVideoActivity
import uk.co.valroro.odins.R

/**
 * The app router of one activity: opens the app's screens, each activity by an intent carrying the
 * extras that activity reads, and in-app destinations through the activity's navigation graph.
 */
class NavigationHandler(private val activity: FragmentActivity) : INavigationHandler {

    companion object {
        fun create(activity: FragmentActivity): NavigationHandler = NavigationHandler(activity)

        fun from(activity: FragmentActivity): NavigationHandler = create(activity)

        operator fun get(activity: FragmentActivity): NavigationHandler = create(activity)
    }

    /**
     * The same router, under the name the sign-in and deep-link screens use.
     */
    object AppRouterProvider {
        fun from(activity: FragmentActivity): NavigationHandler = create(activity)

        fun provide(activity: FragmentActivity): NavigationHandler = create(activity)
    }

    private fun start(target: Class<*>, extras: Bundle? = null, clearTask: Boolean = false) {
        val intent = Intent(activity, target)
        extras?.let { intent.putExtras(it) }
        if (clearTask) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        activity.startActivity(intent)
    }

    /**
     * Navigates the current navigation graph to a deeplink:// destination; without a graph, or
     * with no destination matching the link, nothing happens.
     */
    private fun navigate(link: String) {
        val navController = activity.findNavController2() ?: return
        try {
            navController.navigate(NavDeepLinkRequest.Builder.fromUri(Uri.parse(link)).build())
        } catch (e: IllegalArgumentException) {
            // no destination in the graph matches the link
        }
    }

    // region start flow

    fun openWelcomeImage() = start(WelcomeImageActivity::class.java)

    fun openWelcomeVideo(mode: ScaleMode, url: String, isStream: Boolean) =
        start(WelcomeVideoActivity::class.java, WelcomeVideoActivity.createArguments(url, mode, isStream))

    fun openTermsPolicy(
        legalType: TermsPolicyActivity.LegalType,
        legal: LegalDto?,
        startup: Boolean,
        showAgreeButton: Boolean = true
    ) = start(TermsPolicyActivity::class.java, TermsPolicyActivity.createArguments(legalType, legal, startup, showAgreeButton))

    fun openOnboardingWeb(data: OnboardingWebviewDto, offset: Int, isSignUpWebPage: Boolean) =
        start(OnboardingWebActvity::class.java, OnboardingWebActvity.createArguments(data, offset, isSignUpWebPage))

    /**
     * Apps that log in with magic links ask for the email first; the others open the register and
     * log-in screen.
     */
    fun openLoginOrRegister(loginUsingMagicLinks: Boolean) {
        if (loginUsingMagicLinks) {
            start(MagicLinkEmailActivity::class.java)
        } else {
            start(RegisterUserActivity.EntryPoint::class.java)
        }
    }

    fun openMagicLinkCode(email: String) =
        start(MagicLinkCodeActivity::class.java, MagicLinkCodeActivity.createExtras(email))

    fun openPasswordReset(email: String?) =
        start(PasswordresetActivity::class.java, PasswordresetActivity.bundleFor(email))

    fun openUpdateAccount(firstName: String?, lastName: String?) =
        start(UpdateAccountActivity.EntryPoint::class.java, UpdateAccountActivity.createExtras(firstName, lastName), true)

    /**
     * The deep link travels as JSON under "PN", which the main screen reads when it resumes.
     */
    fun openMainScreen(deepLinkArguments: DeepLinkArguments?, clearTask: Boolean) {
        val extras = Bundle()
        deepLinkArguments?.let { extras.putString("PN", Gson().toJson(it.root)) }
        start(MainActivity.EntryPoint::class.java, extras, clearTask)
    }

    /**
     * After signing in, an account that has not completed onboarding completes its profile first;
     * every other account goes to the main screen.
     */
    fun navigateAfterSignIn(account: Account, avatarUrl: String?) {
        if (!account.isOnboardingCompleted()) {
            openUpdateAccount(account.firstName, account.lastName)
        } else {
            openMainScreen(null, true)
        }
    }

    fun handleAccountDeepLink(account: Account, values: String?) = navigateAfterSignIn(account, values)

    /**
     * Ends a log-out: the task is replaced by the start screen.
     */
    fun complete() {
        start(StartupActivity.EntryPoint::class.java, null, true)
        activity.finish()
    }

    // endregion

    // region in-app destinations

    fun openWebLink(url: String?) {
        url?.let { openWebLinkWithOptions(it, true, true, true, false, true, null) }
    }

    /**
     * Opens the page in the in-app web view when the graph has one, otherwise in the browser.
     */
    fun openWebLinkWithOptions(
        url: String,
        showButtons: Boolean,
        allowZoom: Boolean,
        showSharing: Boolean,
        extLinksInBrowser: Boolean,
        showLoading: Boolean,
        shareTitle: String?
    ) {
        val navController = activity.findNavController2()
        if (navController?.graph?.findNode(R.id.webViewFragment) != null) {
            navController.navigate(
                R.id.webViewFragment,
                WebViewFragment.createArguments(url, showButtons, allowZoom, showSharing, extLinksInBrowser, showLoading, shareTitle, shareTitle.isNullOrEmpty())
            )
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /**
     * The web view under the options deep links name; it opens like openWebLink.
     */
    fun openWebView(
        url: String,
        needCloseButton: Boolean,
        needToolbar: Boolean,
        showNotifications: Boolean,
        isClearable: Boolean,
        isSessionAuth: Boolean,
        internalDeepLink: String
    ) = openWebLink(url)

    fun openSearch() = navigate("deeplink://search")

    fun openMusicPlayer() = startMusicPagerActivity()

    override fun startMusicPagerActivity() {
        val navController = activity.findNavController2() ?: return
        if (navController.graph.findNode(R.id.musicPagerFragment) != null) {
            navController.navigate(R.id.musicPagerFragment)
        }
    }

    override fun startAccountActivity() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.selectedItemId = R.id.profile
    }

    override fun startFriendAccountActivity(id: Long?, addToBackStack: Boolean, source: String?, badgeKey: String?) {
        val navController = activity.findNavController2() ?: return
        val args = Bundle().apply { id?.let { putString("USER_ID", it.toString()) } }
        navController.navigate(R.id.navigation_profile, args)
    }

    // endregion
}
