package uk.co.valroro.disciple.core.service.settings.dto

/*********************************************************
 * BLOCK NOTIFICATIONS RESPONSE
 *****************************************************/

data class NotificationBlocksResponseDto(val notificationBlocks: NotificationBlocksDto)
