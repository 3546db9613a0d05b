/*
 * Wraps one MessageDto with a type string; the backticks are needed because object is a Kotlin
 * keyword.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class  MessageResponseDto (
        val type: String,
        val `object`: MessageDto
)
