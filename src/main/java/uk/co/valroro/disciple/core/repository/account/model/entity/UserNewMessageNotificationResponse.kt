/*
 * Pairs a type string with a notification; `object` needs backticks because it is a Kotlin
 * keyword.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class UserNewMessageNotificationResponse(
    val type: String,
    val `object`: UserNewMessageNotification
)
