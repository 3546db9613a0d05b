/*
 * Lists the kinds of content a share can refer to.
 */
package app.ui.share

enum class ShareContentType {
    NONE, ARCHIVE, HASHTAG
}
