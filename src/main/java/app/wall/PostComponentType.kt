/*
 * Kinds of post section; WallPostWidget shows a section's view only when its kind is in the list.
 */
package app.wall

enum class PostComponentType {
    AUTHOR,
    PARAGRAPH,
    PROCESSING,
    LINKS,
    POLL,
    BUTTON,
    IMAGE_LIST,
    SOCIAL_ACTIONS,
    STICKER,
    NO_COMMENT_ALLOWED
}
