package app.video.player

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.fragment.BaseFragment
import app.ui.share.ScreenConfig

/**
 * Base of full-screen video screens: the screen config comes from createScreenConfig(), and the
 * activity's action bar shows only while toolbarVisibility() is VISIBLE.
 */
abstract class BaseVideoFragment : BaseFragment() {

    private var injected = false

    /** Like a Hilt base, the video player is injected once, on attach, through its activity's fragment component. */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (!injected && this is ExoPlayerFragment) {
            injected = true
            (dagger.hilt.android.internal.managers.FragmentComponentManager(this).generatedComponent() as player.PlayerInjector).inject(this)
        }
    }

    abstract fun createScreenConfig(): ScreenConfig

    open fun toolbarVisibility(): Int = View.VISIBLE

    override fun getScreenConfig(): ScreenConfig = createScreenConfig()

    /**
     * Shows the action bar again and releases any orientation the video requested.
     */
    fun restoreScreenState() {
        val activity = activity ?: return
        activity.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    override fun onResume() {
        super.onResume()
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        if (toolbarVisibility() == View.VISIBLE) actionBar.show() else actionBar.hide()
    }
}
