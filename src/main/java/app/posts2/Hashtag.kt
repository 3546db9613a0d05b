/*
 * Holds a hashtag's text and optional indices; data-class equality compares that array by
 * identity.
 */
package app.posts2

data class Hashtag(val text: String, val indices: IntArray?)
