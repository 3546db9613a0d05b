package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * An answer of a post's poll is the poll widget's question model.
 */
typealias Question = app.poll.QuestionModel
