package playback2

/**
 * Contract for one playback session: a label, a location with accuracy, mute and volume, duration,
 * and reset.
 */
interface PlaybackSession {
    fun getLabel(): String
    fun setLabel(label: String)
    fun setLocation(latitude: Double, longitude: Double, accuracy: Float)

    fun isActive(): Boolean

    /** Whether the videos play muted, as last stored with setMuted. */
    val muted: Boolean
    fun setMuted(muted: Boolean)
    fun getVolume(): Float
    fun getDuration(): Long
    public fun reset()
}
