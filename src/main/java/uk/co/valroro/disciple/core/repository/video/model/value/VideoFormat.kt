/*
 * Chosen per video by Video.formatOf, AdVideo or CachedVideo.
 */
package uk.co.valroro.disciple.core.repository.video.model.value

/**
 * How a video is played: an HLS stream, or an mp4 file that is on the device or online.
 */
enum class VideoFormat {
    RemoteHls, LocalMp4, RemoteMp4
}
