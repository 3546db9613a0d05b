/*
 * Holds one activity notification: text, image URL, action strings, time, user id, and a seen flag
 * defaulting to false.
 */
package uk.co.valroro.disciple.core.repository.activities.model

import model.Identifiable
import org.joda.time.DateTime

data class NotificationActivity(
        override val id: String,
        val seen: Boolean = false,
        val text: String,
        val happenedAt: DateTime,
        val action: String,
        val actionV2: String?,
        val imageUrl: String,
        val userId: Long) : Identifiable
