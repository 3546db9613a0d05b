package uk.co.valroro.disciple.core.service.friendrequests.dto

/**
 * One version of a user's avatar, in the common image version shape.
 */
typealias UserImageVersionDto = uk.co.valroro.disciple.core.service.common.CommonImageVersionDto
