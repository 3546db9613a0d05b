/*
 * Checks a trimmed username against a length range of 3 to maxLength and, optionally, against the
 * original value. Each call fires exactly one callback and returns true only for onValid. For
 * example, with maxLength 15 and original "bob", the input " bob " gives onUnchanged.
 */
package form

class UsernameValidator(
    private val originalText: String?,
    private val maxLength: Int,
    private val callback: ValidationCallback
) {

    fun validate(text: String?, checkOriginal: Boolean = true) = text?.trim().let {
        if (it != null && it.length in 3..maxLength) {
            if (!checkOriginal || originalText == null || originalText != it) {
                callback.onValid()
                true
            } else {
                callback.onUnchanged()
                false
            }
        } else if (it == null || it.length < 3) {
            callback.onTooShort()
            false
        } else {
            callback.onTooLong()
            false
        }
    }
}
