/*
 * Maps ListFragment's layout and screen-config hooks to the abstract getLayoutId and screenConfig.
 * On first attach, it injects the fragment through the component cast to AlbumInjector.
 */
package album

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.fragment.ListFragment
import app.ui.share.ScreenConfig
import dagger.hilt.android.internal.managers.FragmentComponentManager
import uk.co.valroro.domain.music.trackview.MusicTrackFragment

/**
 * Base of an album's track list (MusicTrackFragment extends it): a list screen with its layout and
 * toolbar. Like a Hilt base, it injects the fragment once, on attach, through the host activity's
 * fragment component.
 */
abstract class BaseListFragment : ListFragment() {

    /**
     * Limits injection to the first attach, so a fragment attached again keeps the fields it
     * already has.
     */
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Because of the cast to MusicTrackFragment, any other subclass throws ClassCastException
        // on its first attach.
        if (!injected) {
            injected = true
            (FragmentComponentManager(this).generatedComponent() as AlbumInjector).inject(this as MusicTrackFragment)
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun getLayoutResId(): Int = getLayoutId()

    abstract fun screenConfig(): ScreenConfig

    override fun getScreenConfig(): ScreenConfig = screenConfig()

    fun recyclerView(): RecyclerView? = recyclerView
}
