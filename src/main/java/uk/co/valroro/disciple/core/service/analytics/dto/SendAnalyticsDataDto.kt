package uk.co.valroro.disciple.core.service.analytics.dto

/**
 * A batch of analytics events with the app, account and platform they come from.
 */
data class SendAnalyticsDataDto(
    val appId: String,
    val accountId: String,
    val versionName: String,
    val platformVersion: String,
    val platform: String,
    val events: List<EventDto>
)
