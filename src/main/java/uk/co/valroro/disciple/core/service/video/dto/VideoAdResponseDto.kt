/*
 * Reads the ad response into an optional VideoAd that holds the ad's id and playlist url.
 */
package uk.co.valroro.disciple.core.service.video.dto

/**
 * The ad to play before a video; videoAd is null when there is none.
 */
data class VideoAdResponseDto(
        val videoAd: VideoAd? = null
) {

    /**
     * presignedPlaylistUrl may be null even when an ad is present.
     */
    data class VideoAd(
            val id: Long,
            val presignedPlaylistUrl: String? = null
    )
}
