/*
 * Holds an external link click: post id, URL and a sponsored flag.
 */
package app.wall2

data class ExternalLink (val postId : String, val url : String, val sponsored :Boolean)
