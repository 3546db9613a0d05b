/*
 * Lists music services by display name and optional store URL; OTHER has none.
 */
package media

enum class MusicService2(val serviceName: String, val marketUrl: String?) {
    OTHER("Other", null),
    SPOTIFY("Spotify", "market://details?id=com.spotify.music"),
    APPLE_MUSIC("Apple Music", "");
}
