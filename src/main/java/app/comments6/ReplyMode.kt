/*
 * Modes for how a comment's replies are shown, plus a loader state.
 */
package app.comments6

enum class ReplyMode {
    NONE, SHOW_REPLIES, SHOW_ONE_REPLY, SHOW_MORE_REPLIES, LOADER
}
