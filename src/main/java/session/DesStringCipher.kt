/*
 * Decrypts Base64 strings with DES, using a key built from a string's UTF-8 bytes. decrypt handles
 * the decoding, key setup and cipher pass, and returns null on null input or on any failure.
 * decryptBeforeSalt applies the constructor key and keeps only the text before the salt.
 */
package session

import android.annotation.SuppressLint
import android.util.Base64
import android.util.Log
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

@SuppressLint("GetInstance")
class DesStringCipher(
    private val key: String,
    private val salt: String
) {
    private val charsetName: String = "UTF8"
    private val algorithm: String = "DES"
    private var base64Flags: Int = 0

    fun decryptBeforeSalt(encoded: String?): String {
        val decoded = decrypt(key, encoded);
        // A null result from decrypt, such as after a failed decryption, yields an empty string.
        return decoded?.substring(0, decoded.indexOf(salt)) ?: ""
    }

    fun decrypt(key: String?, encoded: String?): String? {
        var str: String? = null

        if (key == null || encoded == null) return str

        try {
            //Decode base64 to get bytes
            val dec = Base64.decode(encoded, base64Flags)

            //Get a DES key from the bytes
            val keySpec = DESKeySpec(key.toByteArray(charset(charsetName)))
            // DESKeySpec uses the first 8 key bytes; a shorter key throws InvalidKeyException,
            // which the catch below absorbs.
            val keyFactory: SecretKeyFactory = SecretKeyFactory.getInstance(algorithm)
            val secretKey: SecretKey = keyFactory.generateSecret(keySpec)

            //Decrypt the data with the key
            val cipher: Cipher = Cipher.getInstance(algorithm)
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            val decBytes: ByteArray = cipher.doFinal(dec)

            //Convert the decrypted bytes back to a string
            str = String(decBytes, Charsets.UTF_8)

        } catch (e: Exception) {
            // Any failure here, such as bad Base64, a wrong key or bad padding, is only logged, so
            // the method returns null.
            Log.e("Encryption", e.toString())
        }

        return str
    }

    companion object
}
