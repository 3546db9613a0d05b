/*
 * Pairs a type string with the UserNotifications payload it wraps.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class UserNotificationsResponse(val type: String, val `object`: UserNotifications)
