/*
 * Status values passed to the status calls in setLive and setStandby.
 */
package app.livestream2

@Suppress("EnumEntryName")
enum class LiveStreamStatus {
    standby,
    live,
}
