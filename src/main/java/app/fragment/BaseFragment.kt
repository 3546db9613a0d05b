/*
 * Common lifecycle for the app's screens. Once the view exists it tints the status bar from the
 * fragment's theme, sets up the bars from getScreenConfig, getLayoutMode and isHomeEnabled, and
 * hides the floating button. From onResume to onPause it listens on EventBus for
 * MainScreenSelectedEvent, which expands the app bar and, for a ListFragment, scrolls to the top
 * and reloads. onPause hides the keyboard, clears the disposable bag, expands the app bar and ends
 * that subscription, so each resume makes a fresh one.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import app.ui.attrs.getCustomThemeFromFragment
import app.ui.setStatusBarColor
import app.ui.share.ScreenConfig
import app.ui.share.applyBars
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import events2.EventBus
import events2.MainScreenSelectedEvent
import io.reactivex.disposables.Disposable
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.odins.R

abstract class BaseFragment : Fragment(), ExitGuard, BackPressHandler, Configurable {

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    val analyticsName: String = ""

    private val disposables = DisposableBag()

    /**
     * Set in onResume and disposed in onPause, so only one bus subscription is live while the
     * fragment is resumed.
     */
    private var subscription: Disposable? = null

    open fun getLayoutMode(): Int = 0

    open fun isHomeEnabled(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Uses the activity window's token to hide the keyboard; requireActivity throws if the
        // fragment is detached.
        val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(requireActivity().window.decorView.windowToken, 0)

        clearDisposables()
        collapseAppBar()
        subscription?.dispose()
    }

    override fun onResume() {
        // Cleared here as well as in onCreateView because subclasses such as ListFragment build
        // their view without calling the base onCreateView.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onResume()

        (activity as? BaseActionBarActivity)?.showNotificationPrompt()

        subscription = EventBus.eventsOfType(MainScreenSelectedEvent::class.java)
                .subscribe { handleEvent(this, it) }
    }

    open fun handleDeepLink(deepLinkArguments: DeepLinkArguments): Boolean {
        // default does absolutely nothing
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let { setStatusBarColor(it, getCustomThemeFromFragment(this).getColor("top_bar_background")) }
        super.onViewCreated(view, savedInstanceState)

        configureToolbar()

        val fab = getFloatingButton(this)
        fab?.visibility = View.GONE
    }

    /**
     * Calls setExpanded(true, false), so the app bar is shown fully and without animation.
     */
    private fun collapseAppBar() {
        activity?.findViewById<AppBarLayout>(R.id.appbar)
                ?.setExpanded(true, false)
    }

    override fun configureToolbar() {
        // A layout mode of 0 is passed as true; any other value, such as SearchFragment2's, is
        // passed as false.
        applyBars(this, getScreenConfig(), getLayoutMode() == 0, isHomeEnabled())
    }

    abstract fun getScreenConfig(): ScreenConfig

    fun clearDisposables() {
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun consumeBackPress(): Boolean = true

    override fun canExit(): Boolean = false

    open fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
        /**
         * Runs on each MainScreenSelectedEvent while the fragment is resumed.
         */
        private fun handleEvent(fragment: BaseFragment, event: MainScreenSelectedEvent) {
            if (fragment is ListFragment) {
                fragment.resetToTop()
            }
            fragment.collapseAppBar()
        }
    }
}
