package uk.co.valroro.disciple.core.service.friendrequests.dto

/**
 * The friend requests list ({"friend_requests": [...], "meta": {...}}), as the messages screen
 * reads it too.
 */
typealias RequestsResponseDto = uk.co.valroro.disciple.core.service.conversation.dto.RequestsResponseDto
