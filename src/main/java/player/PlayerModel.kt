/*
 * A mutable queue and set of flags that MusicRepositoryImpl owns and hands to the view. position
 * indexes queue. The move methods keep it in bounds or wrap when repeating, and toggleShuffle
 * reorders the queue around the current track. Nothing here locks, so callers share one instance
 * without synchronization.
 */
package player

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack

/**
 * The music player's queue and playback state: the tracks, which one plays, whether it is paused,
 * repeating or shuffled, and the duration and buffer of the current track once it is prepared.
 */
class PlayerModel(private var queue: List<MusicAlbumTrack> = emptyList(), private var position: Int = 0) {

    var isPaused: Boolean = true
    var isPositionKnown: Boolean = false
    var isShuffled: Boolean = false
    var repeating: Boolean = false
    var durationMs: Int = 0
    var bufferPercent: Int = 0

    fun tracks(): List<MusicAlbumTrack> = queue

    fun index(): Int = position

    /**
     * Null for an empty queue or a position outside it.
     */
    fun currentTrack(): MusicAlbumTrack? = queue.getOrNull(position)

    fun isRepeating(): Boolean = repeating

    /**
     * Duration of the current track in milliseconds, 0 until it is prepared.
     */
    fun discNumber(): Int = durationMs

    /**
     * How much of the current track is buffered, in percent.
     */
    fun releaseYear(): Int = bufferPercent

    /**
     * Reports the shuffle flag.
     */
    fun isSaved(): Boolean = isShuffled

    /**
     * Artwork of the current track's album.
     */
    fun image(): ImageFromApi? = currentTrack()?.album?.image?.imageFromApi

    /**
     * True when a track follows the current one, or whenever repeat is on.
     */
    fun hasNext(): Boolean = position + 1 < queue.size || repeating

    /**
     * Moves to the next track, wrapping to the first when repeating; false at the end.
     */
    fun moveToNext(): Boolean {
        position = when {
            // Example: with three tracks, position 1 moves to 2; at 2 it wraps to 0 with repeat,
            // and without repeat it returns false and stays.
            position + 1 < queue.size -> position + 1
            repeating && queue.isNotEmpty() -> 0
            else -> return false
        }
        return true
    }

    /**
     * Moves to the previous track, wrapping to the last when repeating; false at the start.
     */
    fun moveToPrevious(): Boolean {
        position = when {
            position > 0 -> position - 1
            // From 0 with repeat, it wraps to the last index.
            repeating && queue.isNotEmpty() -> queue.size - 1
            else -> return false
        }
        return true
    }

    /**
     * Shuffles the tracks after the current one, or restores album order, keeping the current
     * track playing.
     */
    fun toggleShuffle() {
        // With an empty queue nothing changes, not even the flag.
        val current = currentTrack() ?: return
        isShuffled = !isShuffled
        // Compares by identity, so an equal copy of the current track stays among the others.
        val others = queue.filter { it !== current }
        // Example: with the queue A B C D at C, shuffle on gives C followed by A, B and D in
        // random order; shuffle off gives C followed by the rest sorted by index.
        queue = listOf(current) + if (isShuffled) others.shuffled() else others.sortedBy { it.index }
        // The current track is now at the head of the queue.
        position = 0
    }
}
