/*
 * Distinguishes whether commented content is a post or an article.
 */
package app.comments2

enum class ContentKind {

    POST,
    ARTICLE
}
