package uk.co.valroro.disciple.core.service.music.dto

/**
 * One version of an archive image, in the common image version shape.
 */
typealias MusicImageVersionDto = uk.co.valroro.disciple.core.service.common.CommonImageVersionDto
