/*
 * Measures how many UTF-16 chars a UTF-8 byte array decodes to, up to a code point limit. It also
 * offers hex digit parsing and a Sink-to-Buffer copy. utf16Length decodes one code point per step:
 * it classifies the lead byte, checks each continuation byte, and rejects overlong forms,
 * surrogates and values past 0x10FFFF. utf16LengthOf and hexDigitValue only forward.
 */
package app.text

import net.socket.Buffer
import net.socket.Sink

internal val hexDigits =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Returns the number of UTF-16 chars taken by the first [maxCharacterCount] code points of [bytes]
 * (or by all of them if there are fewer), or -1 if malformed UTF-8, a control character other
 * than `\n` and `\r`, or U+FFFD comes first.
 */
internal fun utf16Length(bytes: ByteArray, maxCharacterCount: Int): Int {
    val size = bytes.size
    var index = 0
    var charCount = 0
    var codePointCount = 0

    while (index < size) {
        val b0 = bytes[index].toInt()
        val codePoint: Int
        val byteCount: Int

        // Bytes are signed, so b0 >= 0 covers 0x00 to 0x7F; the shr tests below pick the lead
        // bytes 110xxxxx, 1110xxxx and 11110xxx, which all shift down to -2.
        if (b0 >= 0) { // 1-byte character
            codePoint = b0
            byteCount = 1
        } else if (b0 shr 5 == -2) { // 2-byte character
            if (size <= index + 1) {
                // Every failure path returns this same expression: if maxCharacterCount code
                // points were already counted, the count so far is returned, since later bytes no
                // longer matter; otherwise the input is rejected.
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            // For é, the bytes 0xC3 0xA9 give codePoint 0xE9 here; anything under 0x80 would be an
            // overlong encoding.
            codePoint = b1 xor 0xf80 xor (b0 shl 6)
            if (codePoint < 0x80) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            byteCount = 2
        } else if (b0 shr 4 == -2) { // 3-byte character
            if (size <= index + 2) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            val b2 = bytes[index + 2].toInt()
            if ((b2 and 0xc0) != 0x80) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
            if (codePoint < 0x800) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            // Three-byte forms may not encode lone UTF-16 surrogate halves.
            if (codePoint in 0xd800..0xdfff) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            byteCount = 3
        } else if (b0 shr 3 == -2) { // 4-byte character
            if (size <= index + 3) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            val b2 = bytes[index + 2].toInt()
            if ((b2 and 0xc0) != 0x80) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            val b3 = bytes[index + 3].toInt()
            if ((b3 and 0xc0) != 0x80) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
            if (codePoint > 0x10ffff) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            if (codePoint in 0xd800..0xdfff) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            if (codePoint < 0x10000) {
                return if (codePointCount == maxCharacterCount) charCount else -1
            }
            byteCount = 4
        } else {
            return if (codePointCount == maxCharacterCount) charCount else -1
        }

        // The limit is checked after decoding the next code point but before the control test. For
        // "aé" with limit 1, 'a' adds 1, é decodes, and 1 is returned.
        if (codePointCount == maxCharacterCount) {
            return charCount
        }
        // Groups as (not \n, not \r, and a C0 or C1 control) or U+FFFD, so tab and NUL reject but
        // line breaks pass.
        if (codePoint != '\n'.code && codePoint != '\r'.code &&
            (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd
        ) {
            return -1
        }
        // Code points from 0x10000 need a surrogate pair, so a four-byte emoji adds 2.
        charCount += if (codePoint < 0x10000) 1 else 2
        codePointCount++
        index += byteCount
    }

    // A negative maxCharacterCount never matches the count, so the whole array is measured; an
    // empty array gives 0.
    return charCount
}
internal fun utf16LengthOf(bytes: ByteArray, maxCharacterCount: Int): Int =
    utf16Length(bytes, maxCharacterCount)

internal fun hexDigitValue(c: Char): Int = parseHexDigit(c)
internal fun Sink.commonWriteTo(buffer: Buffer, offset: Int, byteCount: Int) {
    buffer.write(bytes(), offset, byteCount)
}
/**
 * Either letter case is accepted, so 'B' and 'b' both give 11; any other char throws.
 */
internal fun parseHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c.code - '0'.code
        in 'a'..'f' -> c.code - 'a'.code + 10
        in 'A'..'F' -> c.code - 'A'.code + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
