/*
 * Pairs a hashtag's text with nullable indices; equals compares the IntArray by reference, not by
 * content.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentHashtagDto(var text: String, var indices: IntArray?)
