package uk.co.valroro.disciple.core.service.friendsandfollowings.dto

/**
 * One version of a user's avatar, in the common image version shape.
 */
typealias FriendsImageVersionDto = uk.co.valroro.disciple.core.service.common.CommonImageVersionDto
