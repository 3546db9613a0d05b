/*
 * Pairs a hashtag's text with a numeric count and an optional thumbnail URL.
 */
package uk.co.valroro.disciple.core.repository.mentions.model

data class HashtagSearchItem(val count: Long, val text: String, val thumbnailUrl: String?)
