/*
 * Names the two directions in time: toward the future or the past.
 */
package uk

enum class TimeDirection {
    FUTURE,
    PAST
}
