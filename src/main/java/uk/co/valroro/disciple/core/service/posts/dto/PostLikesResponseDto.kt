package uk.co.valroro.disciple.core.service.posts.dto

/**
 * The body of GET /api/v2/posts/{post_id}/liking_users; the app reads nothing from it yet.
 */
class PostLikesResponseDto
