/*
 * Pairs a mentioned user's numeric id with optional indices; equality compares the array by
 * identity.
 */
package app.posts2

data class Mention(val userId: Long, val indices: IntArray?)
