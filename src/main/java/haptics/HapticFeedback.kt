/*
 * Takes no arguments, so each implementation fixes its own vibration.
 */
package haptics

/**
 * Short vibration that confirms a tap, such as a like.
 */
interface HapticFeedback {
    fun vibrate()
}
