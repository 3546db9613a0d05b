/*
 * Splits a deep-link string into positional segments and key/value pairs, with lookups that return
 * null instead of failing. parse sends http and https links to Absolute, cutting scheme and host
 * off as baseUrl, and every other value, including null, to Relative. Both subclasses share the
 * splitting that the base class does at construction.
 */
package uk.co.valroro.disciple.core.deeplink

sealed class DeepLinkPath(
    relativeUrl: String?
) {

    val relativeUrl = relativeUrl

    /**
     * Splits on both '/' and '?', so "posts/5?x=1" gives the segments posts, 5 and x=1; a null url
     * gives no segments.
     */
    val params: List<String> = relativeUrl?.dropLeading("/")?.split("/", "?") ?: emptyList()

    // Everything after the first '?' (or the whole url when there is none), split on '/'
    private val queryParams: List<String> = run {
        val queryStartIndex = relativeUrl?.indexOf("?")?.plus(1)
        queryStartIndex?.let { relativeUrl?.substring(startIndex = it) }?.dropLeading("/")?.split("/")
            ?: emptyList()
    }

    /**
     * Each segment maps its first '='-separated part to its second; a segment without '=' maps to
     * null, and a repeated key keeps its last value.
     */
    val queryMap = queryParams.map {
        it.split("=").let { params ->
            params.getOrNull(0).to(params.getOrNull(1))
        }
    }.toMap()

    fun safeParamNoQuery(position: Int): String? {
        val param = safeParam(position)
        val index = param?.indexOf("?") ?: -1
        return if (index != -1) {
            param?.substring(0, index)
        } else {
            param
        }
    }

    fun safeIntParam(position: Int): Int? {
        return safeParam(position)?.toIntOrNull()
    }

    /**
     * Null when the segment is absent, is not numeric, or is outside the Long range.
     */
    fun safeLongParam(position: Int): Long? {
        return safeParam(position)?.toLongOrNull()
    }

    fun safeParam(position: Int): String? {
        // Position is expected to be zero or more; only indices past the end return null.
        return if (position < params.size) {
            params[position]
        } else {
            null
        }
    }

    class Relative(relativeUrl: String?) : DeepLinkPath(relativeUrl) {

        override fun toString(): String {
            return relativeUrl ?: ""
        }
    }

    class Absolute(
        val baseUrl: String,
        relativeUrl: String?
    ) : DeepLinkPath(relativeUrl) {

        override fun toString(): String {
            return baseUrl + relativeUrl
        }
    }

    companion object {
        fun parse(deepLink: String?): DeepLinkPath {
            return if (deepLink != null && (deepLink.startsWith("http://") || deepLink.startsWith("https://"))) {
                val index = deepLink.indexOf("/", deepLink.indexOf("//") + 2)
                val baseUrl = if (index != -1) deepLink.substring(0, index) else deepLink
                val relativeUrl = if (index != -1 && index < deepLink.length) deepLink.substring(index) else ""
                Absolute(baseUrl = baseUrl, relativeUrl = relativeUrl)
            } else {
                Relative(relativeUrl = deepLink)
            }
        }
    }
}
