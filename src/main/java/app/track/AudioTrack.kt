/*
 * Holds one audio track's playback, album and user-state fields as read-only values.
 */
package app.track

/**
 * Every field is required here; AudioTrackBuilder supplies defaults when a caller knows only some
 * of them.
 */
class AudioTrack(

        val playable: Boolean,

        val trackNumber: Int,
        val discNumber: Int,

        val durationSeconds: Int,

        val trackTitle: String,
        val sequence: Int,

        val alternativeImageUrl: String,

        val explicit: Boolean,

        val albumTitle: String,
        val albumId: String,

        val coverImageUrl: String,

        val albumInfo: String,
        val albumCredits: String,

        val releaseYear: Int,

        val downloadable: Boolean,
        val offlineAvailable: Boolean,

        val saved: Boolean,
        val favorited: Boolean,

        val premium: Boolean

)
