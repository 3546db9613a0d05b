/*
 * Reports analytics events in two ways. One is a typed event about a resource; the other is a
 * ready-made event body sent with app and platform versions, with or without a session id.
 */
package uk.co.valroro.disciple.core.repository.analytics

import uk.co.valroro.disciple.core.repository.analytics.model.EventType
import uk.co.valroro.disciple.core.service.analytics.dto.EventDto

/**
 * Sends analytics events without waiting for the result.
 */
interface AnalyticsRepository {

    fun sendAnalyticsEvent(event: EventType, resourceId: String, attributes: Map<String, String>?)

    fun sendEvent(sessionId: String, param: EventDto, versionName: String, platformVersion: String)

    fun sendEventWithoutId(param: EventDto, versionName: String, platformVersion: String)
}
