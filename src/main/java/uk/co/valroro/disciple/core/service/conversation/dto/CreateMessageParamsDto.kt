/*
 * Holds a single content string; equality follows that value.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class CreateMessageParamsDto(val content: String)
