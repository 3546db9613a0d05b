package uk.co.valroro.disciple.core.service.common

import com.google.gson.internal.LinkedTreeMap

/**
 * An image with its versions keyed by version name.
 */
data class CommonImageVersionsDto(
        var id: Long? = null,
        val versions: Map<String, CommonImageVersionDto>? = LinkedTreeMap()
)
