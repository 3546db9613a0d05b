package uk.co.valroro.disciple.core.repository.posts.model.entity

import uk.co.valroro.disciple.core.repository.video.model.value.VideoShareLink

/**
 * A post's share link (url, post id, code) is the same thing as a video's.
 */
typealias ShareLink = VideoShareLink
