/*
 * Analytics event kinds. Each is tied to its wire name and to the type of resource its id refers
 * to.
 */
package uk.co.valroro.disciple.core.repository.analytics.model

/**
 * An analytics event: its wire name and the kind of resource its resource id points at.
 */
enum class EventType(val value: String, val resourceType: ResourceType) {
    NOTIFICATIONNS_OPENED("push_notification_opened", ResourceType.PUSH_NOTIFICATION);

    enum class ResourceType(val value: String) {
        PUSH_NOTIFICATION("push_notification")
    }
}
