package session

import okhttp3.Request as b0_2

/**
 * This class encapsulates the data used for user authentication.
 *
 * @param expires: indicates the moment the token expires.
 *
 * It is optional.
 */
data class AuthenticationToken(
    val secretId: String,
    val expires: String?,
    val secret: String?,
    val refreshToken: String?
) {

    /**
     * Returns a new request with the auth headers plus a fixed revision header; the input request
     * is left unchanged.
     */
    fun addHeaders(request: b0_2): b0_2 {
        val httpBuilder = request.newBuilder()
        for ((key, value) in getHeaders()) {
            httpBuilder.addHeader(key, value)
        }
        httpBuilder.addHeader("X-Android-Revision-Number", "2")

        return httpBuilder.build()
    }

    /**
     * The secret header is left out when secret is null; the secret id is always sent.
     */
    fun getHeaders(): Map<String, String> {
        return hashMapOf<String, String>().apply {
            put(HEADER_SECRET_ID, secretId)
            secret?.let { put(HEADER_SECRET, it) }
        }
    }

    companion object {
        private const val HEADER_SECRET_ID = "X-Secret-Id"
        private const val HEADER_SECRET = "X-Secret"
    }
}
