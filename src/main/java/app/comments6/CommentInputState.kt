/*
 * Sealed, so a when over the input state covers Idle, Text and Reply. Every case carries the
 * enabled and sending flags.
 */
package app.comments6

/**
 * What the comment input shows: Idle (a new comment), Text (editing a comment, with its text and
 * mentions) or Reply (answering the author); isSending is true while the comment is being sent.
 */
sealed class CommentInputState(val isEnabled: Boolean, val isSending: Boolean) {

    /**
     * Another name for isSending, so loading and sending can never disagree.
     */
    val isLoading: Boolean get() = isSending

    class Idle(isEnabled: Boolean, isSending: Boolean) : CommentInputState(isEnabled, isSending)

    class Text(isEnabled: Boolean, isSending: Boolean, val text: CharSequence?, val mentions: List<Long>) :
        CommentInputState(isEnabled, isSending) {
        fun text(): CharSequence? = text
    }

    class Reply(isEnabled: Boolean, isSending: Boolean, val author: String) : CommentInputState(isEnabled, isSending) {
        fun username(): String = author
    }
}
