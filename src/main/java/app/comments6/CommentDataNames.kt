/*
 * Adapts the app.comments3 model to the property names bindComment reads, using internal extension
 * properties. Three of these are fixed values rather than data, so bindComment always sees false
 * for ownership, null for edited text and null for the badge.
 */
package app.comments6

import app.comments3.CommentAuthor
import app.comments3.CommentMetadata
import org.joda.time.DateTime

// The names CommentViewModel.bindComment reads from the comment model (app.comments3), which
// carries the same data under other names.

internal val CommentMetadata.createdAt: DateTime?
    get() = publishedAt

/** The comment data does not tell whether the signed-in user wrote the comment. */
internal val CommentMetadata.isOwnComment: Boolean
    get() = false

/** The comment data carries no separate edited text; the body is already the edited text. */
internal val CommentMetadata.editedText: String?
    get() = null

internal val CommentAuthor.name: String
    get() = displayName

internal val CommentAuthor.avatarUrl: String?
    get() = avatar

/** Author badges arrive separately (CommentBadgesResponseDto), not with the comment. */
internal val CommentAuthor.badgeUrl: String?
    get() = null
