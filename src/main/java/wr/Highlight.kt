/*
 * A mention marks its run by start and end offsets and carries the user id. A hashtag carries only
 * its keyword text. Both return their own colour through color().
 */
package wr

/**
 * A highlighted run of paragraph text: a mention of a user between two offsets, or a hashtag found
 * by its keyword. Each has its own colour.
 */
sealed class Highlight {
    abstract fun color(): Int

    class Mention(private val id: Long, private val start: Int, private val end: Int, private val color: Int) : Highlight() {
        fun id(): Long = id
        fun start(): Int = start
        fun end(): Int = end
        override fun color(): Int = color
    }

    class Hashtag(private val keyword: String, private val color: Int) : Highlight() {
        fun keyword(): String = keyword
        override fun color(): Int = color
    }
}
