/*
 * Pairs one page of MembersSearchItem results with a total count and description text.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

import paging.PageResult

data class MembersSearchResponse(val data: PageResult<MembersSearchItem>, val totalCount: Int, val searchDescription: String)
