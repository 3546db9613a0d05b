/*
 * The inject method the component offers for ExoPlayerFragment.
 */
package player

import app.video.player.ExoPlayerFragment

/**
 * Fills the injected fields of the video player (ExoPlayerFragment).
 */
interface PlayerInjector {
    fun inject(fragment: ExoPlayerFragment)
}
