package uk.co.valroro.disciple.core.service.settings.dto

/*********************************************************
 * BLOCK NOTIFICATIONS REQUEST
 *****************************************************/

data class NotificationBlocksRequestDto(val notificationBlocks: NotificationBlocksDto)
