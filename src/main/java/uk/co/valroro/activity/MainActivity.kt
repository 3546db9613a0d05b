/*
 * Abstract host activity for the bottom-navigation layout: it wires the badge view model into the
 * bottom navigation observer, binds the player controller, and routes push-notification deep links
 * and back presses. onResume reads a JSON payload from the 'PN' extra and, when it is an object,
 * runs it through deepLinkExecutor with a navigator built on the nav host. The extra is then
 * removed so the link runs once. Back presses go to the selected tab's child back stack, and at
 * its root a second press within two seconds finishes the activity.
 */
package uk.co.valroro.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.badge.BadgeViewModel
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.conversation2.ConversationRepository
import deeplink.DeepLinkNavigator
import app.fragment.ExitGuard
import java.util.concurrent.TimeUnit
import app.media.DeepLinkHandler
import app.media.NavigationHandler
import app.ui.LambdaViewModelFactory
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.odins.R

abstract class MainActivity : BaseActionBarActivity() {

    class EntryPoint : HiltMainActivity()
    lateinit var bottomNavigationViewObserver: BottomNavigationViewObserver
    /**
     * Must be set before onCreate, which passes its get method to the view model factory.
     */
    lateinit var badgeViewModelProvider: javax.inject.Provider<BadgeViewModel>
    lateinit var conversationsRepository: ConversationRepository

    /**
     * Bound to the main looper, so the exit-flag reset runs on the UI thread alongside
     * onBackPressed.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var backPressedOnce = false

    /**
     * Holds the most recently posted reset so onDestroy can cancel it.
     */
    private var pendingExitCallback: Runnable? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_bottom_nav)

        // The factory is consulted only when this activity's ViewModelStore has no BadgeViewModel
        // yet, so the provider supplies one instance that survives configuration changes.
        val badgeViewModel: BadgeViewModel =
            ViewModelProvider(
                this,
                LambdaViewModelFactory(badgeViewModelProvider::get)
            ).get(BadgeViewModel::class.java)

        // Assigned here; dispatchStartupResponse and isBottomNavigationSelected read it, so both
        // depend on onCreate having run first.
        bottomNavigationViewObserver = BottomNavigationViewObserver.create(this, badgeViewModel)

        playerController.bindViews(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        accountNotificationRepository.clear()
        // Removing the queued reset keeps the handler from running it after the activity is
        // destroyed.
        pendingExitCallback?.also(handler::removeCallbacks)
    }

    override fun onResume() {
        super.onResume()

        val flattened = intent.getStringExtra("PN")
        if (flattened != null) {
            // A payload that fails to parse, or parses to anything other than a JSON object, is
            // ignored, and the extra stays on the intent.
            when (val element = try { JsonParser.parseString(flattened) } catch (e: JsonParseException) { null }) {
                is JsonObject -> {
                    val deepLinkArguments = deepLinkExecutor.create(element)
                    deepLinkExecutor.execute(
                        DeepLinkNavigator(
                            DeepLinkHandler.create(
                                this,
                                Navigation.findNavController(
                                    this,
                                    R.id.nav_host_fragment
                                )
                            ),
                            NavigationHandler.AppRouterProvider.from(this)
                        ),
                        false,
                        deepLinkArguments
                    )
                    // Removed only after execution, so a later onResume with the same intent does
                    // not replay the link.
                    intent.removeExtra("PN")
                }
                else -> {
                }
            }
        }
    }

    override fun handleFriendsLink(deepLinkArguments: DeepLinkArguments?) {
        super.handleFriendsLink(deepLinkArguments)
        val disposable = conversationsRepository.getConversations()
        // Added to disposables so the conversations request is disposed together with the
        // activity's other subscriptions.
        disposables.add(disposable)
    }

    override fun dispatchStartupResponse(startupResponse: StartupResponse) {
        super.dispatchStartupResponse(startupResponse)
        // Shows the messaging bubble count from each startup response as the bottom navigation
        // badge.
        bottomNavigationViewObserver.updateBadgeCount(startupResponse.getNotificationCountData().getMessagingBubbleCount())
    }

    override fun onBackPressed() {
        // The selected tab's host (each bottom navigation tab has its own).
        val fragment =
            supportFragmentManager.primaryNavigationFragment ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val backStackEntryCount = fragment?.childFragmentManager?.backStackEntryCount
        // A null count, as when there is no host fragment, is not 0, so it falls to the else
        // branch, where super.onBackPressed handles the press.
        if (backStackEntryCount == 0) {
            if (!backPressedOnce) {
                backPressedOnce = true
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show()

                // resets the exit flag after 2 seconds
                val exitCallback = Runnable { resetBackPressed() }
                // Example: a first press at time t shows the toast, and the flag is cleared at
                // t+2000 ms. A second press before then finishes the activity; a later press
                // starts the cycle over.
                handler.postDelayed(exitCallback, TimeUnit.SECONDS.toMillis(2))
                pendingExitCallback = exitCallback
            } else {
                finish()
            }
        } else {
            val childFragments = fragment?.childFragmentManager?.fragments
            // When the top child fragment is an ExitGuard whose canExit returns true, the press is
            // consumed here. For any other fragment, or when canExit returns false, the default
            // back handling runs.
            val lastFragment = childFragments?.get(childFragments.size - 1)
            (lastFragment as? ExitGuard)?.takeIf { it.canExit() }
                ?: super.onBackPressed()
        }
    }

    /**
     * Reads only the fragment in nav_host_fragment, whereas onBackPressed prefers the primary
     * navigation fragment; the count is 0 when there is no host.
     */
    val backStackCount: Int
        get() {
            val fragment =
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            return fragment?.childFragmentManager?.backStackEntryCount ?: 0
        }

    private fun resetBackPressed() {
        backPressedOnce = false
    }

    override fun isBottomNavigationSelected(): Boolean {
        // Delegates to the observer's canNavigateBack.
        return bottomNavigationViewObserver.canNavigateBack()
    }
}
