package uk.co.valroro.analytics

/**
 * JSON body of one batch upload: app and platform metadata, the user id, and the pending events.
 */
data class AnalyticsPacket (
    private val app_id: String,
    private val app_version: String,
    private val platform_name: String,
    private val user_id: String,
    private val platform_version: String,
    val events: List<AnalyticsEvent>?)
