/*
 * Encodes a string's UTF-8 bytes as Base64 text with Android's default flags, which wrap long
 * output.
 */
package billing2

import android.util.Base64
import java.nio.charset.StandardCharsets

class Base64Encoder {
    fun encodeBase64(from: String): String {
        val bytes = from.toByteArray(StandardCharsets.UTF_8)
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }
}
