package player

import uk.co.valroro.domain.music.player.service.MediaPlayerService3

/**
 * Fills the injected fields of the music player service.
 */
interface PlayerInjector {
    fun inject(service: MediaPlayerService3)
}
