/*
 * Contract for turning a possibly null URL string into a locally cached URI string, or null.
 */
package app.media

interface CachedUriProvider {
    fun getCachedUri(url: String?): String?
}
