/*
 * Each constant holds the path segment the wall request ends with, so a new sort type needs its
 * own segment.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

/**
 * Order of a wall's posts; value is the last path segment of the wall request
 * (/api/v2/walls/{wall_id}/recent_posts, like /api/v2/recent_posts).
 */
enum class SortType(val value: String) {
    RECENT("recent_posts"),
    HOTTEST("hottest_posts")
}
