package messaging

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import app.fragment.ListFragment
import app.ui.share.ScreenConfig
import dagger.hilt.android.internal.managers.FragmentComponentManager
import uk.co.valroro.domain.messages.ConversationsFragment

/**
 * Base of the conversations list (ConversationsFragment extends it): a linear list screen that
 * pages with loadMore and reloads with refresh. Like a Hilt base, it injects the fragment once, on
 * attach, through the host activity's fragment component.
 */
abstract class BaseFragment : ListFragment() {

    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            (FragmentComponentManager(this).generatedComponent() as ConversationsInjector).inject(this as ConversationsFragment)
        }
    }

    open fun showsActionBar(): Boolean = true

    abstract fun createScreenConfig(): ScreenConfig

    override fun getScreenConfig(): ScreenConfig = createScreenConfig().apply { isActionBarVisible = showsActionBar() }

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    /** Called when the list scrolls to its end. */
    open fun loadMore() {
    }

    override fun onLoadMore() = loadMore()

    /** Called on pull to refresh and by screens that reload. */
    open fun refresh() {
    }

    override fun onReload() = refresh()

    /** Shows or hides the refresh spinner; hiding it also lets the list page again. */
    fun setRefreshing(refreshing: Boolean) = setTouchInterceptionEnabled(refreshing)

    /** Applies the screen's bars again. */
    fun updateUi() = configureToolbar()
}
