/*
 * Groups an optional image id with its versions, keyed by string name.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.internal.LinkedTreeMap

/**
 * The default for versions is Gson's LinkedTreeMap, which iterates in insertion order.
 */
data class CommentImageVersionsDto(
        var id: Long? = null,
        val versions: Map<String, CommentImageVersionDto> = LinkedTreeMap()
)
