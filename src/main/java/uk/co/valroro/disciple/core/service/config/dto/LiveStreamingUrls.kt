/*
 * getHdForId returns null when the map is absent or has no such id.
 */
package uk.co.valroro.disciple.core.service.config.dto

/**
 * HD stream urls keyed by live stream id.
 */
data class LiveStreamingUrls(
        val hd: Map<String, String>? = null
) {
    fun getHdForId(id: String): String? = hd?.get(id)
}
