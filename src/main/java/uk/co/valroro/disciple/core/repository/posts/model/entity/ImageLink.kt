package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * A post's image link (url, shareable) is the same thing as the wall post's.
 */
typealias ImageLink = app.posts2.PostImageLink
