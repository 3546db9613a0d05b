package app.poll

/**
 * The vote fields are mutable so poll updates can change them in place.
 */
data class QuestionModel(val id: Long, val question: String, var voted: Boolean, var votesCount: Int) {
    // The poll widgets read the id and text under these names.
    val questionId get() = id
    val text get() = question
}
