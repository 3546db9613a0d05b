/*
 * Gson-mapped form of the session token that converts field by field to and from
 * AuthenticationToken. AuthTokenMapper builds the DTO from a token, and toAuthToken goes the other
 * way.
 */
package network

import com.google.gson.annotations.SerializedName
import session.AuthenticationToken

data class AuthenticationTokenDto(
        @SerializedName("secret_id")
        val secretId: String? = null,

        @SerializedName("refresh_token")
        val refreshToken: String? = null,

        @SerializedName("expires")
        val expires: String? = null,

        @SerializedName("secret")
        val secret: String? = null
) {
    class AuthTokenMapper {
        fun fromToken(token: AuthenticationToken): AuthenticationTokenDto = AuthenticationTokenDto(
                secretId = token.secretId,
                refreshToken = token.refreshToken,
                expires = token.expires,
                secret = token.secret
        )
    }

    fun toAuthToken(): AuthenticationToken {
        // secretId is the only required field: if it is null, IllegalArgumentException is thrown.
        // refreshToken, expires and secret may stay null.
        return AuthenticationToken(
                secretId = secretId ?: throw IllegalArgumentException("Should not be null according to API spec"),
                refreshToken = refreshToken,
                expires = expires,
                secret = secret
        )
    }
}
