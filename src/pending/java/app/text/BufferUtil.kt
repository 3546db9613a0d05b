package app.text

import net.socket.Buffer
import net.socket.Options
import app.text.Segment
import net.socket.asUtf8ToByteArray

internal val hexDigitBytes = "0123456789abcdef".asUtf8ToByteArray()

/** Returns the line that ends at `newline`, without its `\n` or `\r\n` terminator. */
internal fun Buffer.readUtf8LineInternal(newline: Long): String {
    // newline is the index of '\n'. For "ab\r\n" it is 3, so 2 bytes are read and 2 skipped.
    return if (newline > 0L && this[newline - 1L] == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readUtf8(newline - 1L)
        skip(2L)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readUtf8(newline)
        skip(1L)
        result
    }
}

/**
 * Walks the trie of [options] over the buffered bytes and returns the matched option index,
 * the last prefix index seen (or -1) on a mismatch, and -2 when [selectTruncated] is set and
 * the buffer runs out before the trie is done.
 */
internal fun Buffer.selectPrefix(
    options: Options,
    selectTruncated: Boolean = false
): Int {
    // Empty buffer: truncated if asked for, otherwise no match.
    val head = head ?: return if (selectTruncated) -2 else -1

    var s: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie()
    var triePos = 0
    var prefixIndex = -1
    trieLoop@
    while (true) {
        // Each node starts with a scan or select count, then a prefix index that is -1 when none
        // ends here.
        val scanOrSelect = trie[triePos++]

        val possiblePrefixIndex = trie[triePos++]
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        val nextStep: Int

        // The buffer ran out exactly at a node boundary.
        if (s == null) {
            break@trieLoop
        } else if (scanOrSelect < 0) {
            // Scan logic: every trie byte must match the next buffer byte.
            val trieLimit = triePos + -scanOrSelect
            while (true) {
                // Masked to 0..255 to match the trie's byte values.
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[triePos++]) return prefixIndex
                val scanComplete = triePos == trieLimit

                // Advance to the next buffer segment if this one is exhausted.
                if (pos == limit) {
                    // Segments form a circular list; coming back to head means every byte has been
                    // read.
                    s = s!!.next!!
                    pos = s.pos
                    data = s.data
                    limit = s.limit
                    if (s === head) {
                        // Running out mid-scan counts as truncated.
                        if (!scanComplete) break@trieLoop
                        s = null
                    }
                }

                if (scanComplete) {
                    // The next step sits right after the scanned bytes.
                    nextStep = trie[triePos]
                    break
                }
            }
        } else {
            // Select logic: look the buffer byte up among the choices.
            val selectChoiceCount = scanOrSelect
            val byte = data[pos++].toInt() and 0xff
            val selectLimit = triePos + selectChoiceCount
            while (true) {
                if (triePos == selectLimit) return prefixIndex
                if (byte == trie[triePos]) {
                    // Next steps follow the choice bytes, at the same offset as the matching
                    // choice.
                    nextStep = trie[triePos + selectChoiceCount]
                    break
                }
                triePos++
            }

            // Advance to the next buffer segment if this one is exhausted.
            if (pos == limit) {
                s = s.next!!
                pos = s.pos
                data = s.data
                limit = s.limit
                if (s === head) {
                    s = null
                }
            }
        }

        // Non-negative is a final option index; negative is the negated position of the next node.
        if (nextStep >= 0) return nextStep
        triePos = -nextStep
    }

    // Reached only when the buffer ran out before a result.
    return when {
        selectTruncated -> -2
        else -> prefixIndex
    }
}
