package uk.co.valroro.disciple.core.service.analytics.dto

/**
 * One analytics event: the repository gives it a fresh id and may add attributes before sending.
 * timestamp is in epoch milliseconds.
 */
data class EventDto(
    var id: String,
    val attributes: MutableMap<String, String>,
    val timestamp: Long,
    val type: String
)
