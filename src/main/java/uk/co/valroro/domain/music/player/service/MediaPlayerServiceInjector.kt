/*
 * One method taking the service instance itself, so injection runs per service object.
 */
package uk.co.valroro.domain.music.player.service

/**
 * Fills the injected fields of the music player service.
 */
interface MediaPlayerServiceInjector {
    fun inject(service: MediaPlayerService3)
}
