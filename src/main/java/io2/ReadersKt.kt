package io2

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/** Copies this reader into [out] and returns the number of chars copied. */
public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    // bufferSize must be positive, or read makes no progress.
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    // read returns -1 at end of stream. A read of 0 copies nothing and the loop continues.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

/**
 * Reads this reader completely and returns its content as a String.
 * @see copyTo
 */
public fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    // The whole content is held in memory, and this reader is not closed here.
    return buffer.toString()
}
