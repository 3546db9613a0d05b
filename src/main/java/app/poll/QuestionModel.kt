package app.poll

/**
 * The vote fields are mutable so poll updates can change them in place.
 */
data class QuestionModel(val id: Long, val question: String, var voted: Boolean, var votesCount: Int)
