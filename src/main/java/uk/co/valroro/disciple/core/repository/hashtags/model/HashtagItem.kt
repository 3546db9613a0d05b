/*
 * Value for one hashtag: a count, its text and an optional thumbnail URL.
 */
package uk.co.valroro.disciple.core.repository.hashtags.model

data class HashtagItem(val count: Long, val text: String, val thumbnailUrl: String?)
