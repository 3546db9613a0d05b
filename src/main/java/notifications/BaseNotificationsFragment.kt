/*
 * Adapts ListFragment's hooks to the notification centre's names and injects its dependencies.
 * Subclasses supply the layout id and screen config, and ListFragment's getLayoutResId,
 * getScreenConfig, isHomeEnabled and onReload forward to them. Injection happens in onAttach, once
 * per instance.
 */
package notifications

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fragment.ListFragment
import app.ui.share.ScreenConfig
import dagger.hilt.android.internal.managers.FragmentComponentManager
import uk.co.valroro.domain.notificationcentre.NotificationCentreFragment

/**
 * Base of the notification centre (NotificationCentreFragment extends it): a pull-to-refresh list
 * screen with a tracking id per view. Like a Hilt base, it injects the fragment once, on attach,
 * through the host activity's fragment component.
 */
abstract class BaseNotificationsFragment : ListFragment() {

    /**
     * Keeps injection to one run when the same instance is attached again.
     */
    private var injected = false

    /** Ties together the analytics events of one showing of the screen. */
    var trackingId: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag is set before injecting, so a failing inject is not retried on the next attach;
        // the cast below means only NotificationCentreFragment may extend this class.
        if (!injected) {
            injected = true
            (FragmentComponentManager(this).generatedComponent() as NotificationCentreInjector).inject(this as NotificationCentreFragment)
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun getLayoutResId(): Int = getLayoutId()

    abstract fun screenConfig(): ScreenConfig

    override fun getScreenConfig(): ScreenConfig = screenConfig()

    /**
     * Home is shown by default; a subclass overrides this to hide it.
     */
    open fun isNavigationEnabled(): Boolean = true

    override fun isHomeEnabled(): Boolean = isNavigationEnabled()

    /**
     * A vertical list tied to the host activity.
     */
    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    /**
     * Exposes ListFragment's list, null whenever ListFragment holds none.
     */
    fun recyclerView(): RecyclerView? = recyclerView

    /** Called on pull to refresh. */
    open fun onRefresh() {
    }

    /**
     * ListFragment's reload, the pull gesture, runs onRefresh.
     */
    override fun onReload() = onRefresh()

    /** Shows or hides the refresh spinner; hiding it also lets the list page again. */
    fun setRefreshing(refreshing: Boolean) = setTouchInterceptionEnabled(refreshing)
}
