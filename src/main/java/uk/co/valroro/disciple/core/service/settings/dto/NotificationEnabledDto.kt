package uk.co.valroro.disciple.core.service.settings.dto

/**
 * Turns the user's notifications on or off.
 */
data class NotificationEnabledDto(
    val notificationsEnabled: Boolean
)
