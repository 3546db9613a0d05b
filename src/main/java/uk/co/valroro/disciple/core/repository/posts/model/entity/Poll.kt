package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * A post's poll is the poll model the poll widget shows.
 */
typealias Poll = app.poll.PollModel
