/*
 * Collects audio track fields as mutable properties and turns them into an immutable AudioTrack.
 * Each property starts at a neutral default (false, 0 or an empty string), so a caller can set
 * only what it knows before calling build.
 */
package app.track

/**
 * Because the properties stay mutable, one builder can be changed and built again to produce
 * several tracks.
 */
internal class AudioTrackBuilder(
        var playable: Boolean = false,

        var trackNumber: Int = 0,
        var discNumber: Int = 0,
        var durationSeconds: Int = 0,
        var trackTitle: String = "",

        var sequence: Int = 0,
        var alternativeImageUrl: String = "",

        var explicit: Boolean = false,

        var albumTitle: String = "",
        var albumId: String = "",

        var coverImageUrl: String = "",

        var albumInfo: String = "",
        var albumCredits: String = "",

        var releaseYear: Int = 0,

        var downloadable: Boolean = false,
        var offlineAvailable: Boolean = false,

        var saved: Boolean = false,
        var favorited: Boolean = false,

        var premium: Boolean = false
) {

    /**
     * Copies each current value by name into a new AudioTrack, so later changes to the builder do
     * not alter tracks already built. Any field never set arrives as its default, for example
     * releaseYear 0.
     */
    fun build(): AudioTrack {
        return AudioTrack(
                playable = this.playable,
                trackNumber = this.trackNumber,
                discNumber = this.discNumber,
                durationSeconds = this.durationSeconds,
                trackTitle = this.trackTitle,
                sequence = this.sequence,
                alternativeImageUrl = this.alternativeImageUrl,
                explicit = this.explicit,
                albumTitle = this.albumTitle,
                albumId = this.albumId,
                coverImageUrl = this.coverImageUrl,
                albumInfo = this.albumInfo,
                albumCredits = this.albumCredits,
                releaseYear = this.releaseYear,
                downloadable = this.downloadable,
                offlineAvailable = this.offlineAvailable,
                saved = this.saved,
                favorited = this.favorited,
                premium = this.premium
        )
    }

}
