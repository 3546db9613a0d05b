/*
 * Sets an onboarding video URL in the loaded configuration, then checks that the welcome screen
 * plays it and that Continue leads on to the terms. The URL is written into the configuration
 * object by reflection before launch. Every media player created is captured through Robolectric's
 * create listener. The player's texture view is given a surface by hand, after which a started
 * player's data source must be that URL.
 */
package uk.co.valroro.domain.welcome

import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.video.player.ExoPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uk.co.valroro.activity.SignInTestBase
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto
import uk.co.valroro.odins.R

/**
 * The welcome screen's video variant: a configuration with an onboarding video makes the
 * start open WelcomeVideoActivity, whose ExoPlayerFragment plays the video; Continue goes on to
 * the onboarding terms.
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeVideoTest : SignInTestBase() {

    /**
     * Depth-first search that returns the first TextureView in the tree, or null.
     */
    private fun textureView(root: View): TextureView? = when (root) {
        is TextureView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textureView(root.getChildAt(it)) }
        else -> null
    }

    @Test
    fun `an onboarding video plays on the welcome screen, and continue leads to the terms`() {
        val videoUrl = backend.url() + "media/videos/welcome.mp4"
        // The private field is set on the configuration object the repository returns, before the
        // launch reads it.
        JsonConfigurationDto::class.java.getDeclaredField("onboardingVideoUrl")
            .apply { isAccessible = true }.set(component.configurationRepository.getJsonConfiguration(), videoUrl)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records every player created from here on, in creation order.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }

        launch(launcherIntent())
        val welcome = goOn(WelcomeVideoActivity::class.java) as FragmentActivity
        val player = welcome.supportFragmentManager.fragments.first { it is ExoPlayerFragment }
        // The device's display gives the player's view its surface.
        val textureView = textureView(player.requireView())!!
        // A surface texture is attached and its listener is told it is available at 1080×1920, as
        // happens when the view appears on a display.
        textureView.setSurfaceTexture(SurfaceTexture(0))
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(textureView.surfaceTexture!!, 1080, 1920)
        // Playback counts once any recorded player reaches STARTED; the last player created must
        // be reading the configured URL.
        waitUntil { players.any { it.state == ShadowMediaPlayer.State.STARTED } }
        assertEquals(DataSource.toDataSource(videoUrl), players.last().dataSource)

        tap(welcome, R.id.btn_continue)
        next(TermsPolicyActivity::class.java)
    }
}
