/*
 * Persists an AuthenticationToken as JSON under one key, in preferences supplied by a
 * SharedPreferencesProvider, and moves tokens out of an older preferences file. load first runs
 * migrateLegacyPrefs, which decrypts the legacy fields and stores them through save. Both save and
 * clear wipe the legacy file before they touch the new store. Preference lookups and edits lock on
 * the companion object, which all instances share.
 */
package session

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import network.AuthenticationTokenDto

/**
 * An implementation of [TokenStore] backed by shared preferences.
 *
 * @see EncryptedPrefsProvider The preferences in which we persist data
 * @param context An [Application] instance used to access the legacy preferences file
 */
class SharedPrefLoginDataVault(
    private val context: Application,
    private val prefFactory: SharedPreferencesProvider
) : TokenStore {

    /**
     * Field names are written in snake case, so a field named refreshToken would be stored as
     * refresh_token.
     */
    private val gson: Gson =
        GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

    private val tokenMapper = AuthenticationTokenDto.AuthTokenMapper()

    /**
     * Accepts the concrete EncryptedPrefsProvider and delegates to the primary constructor.
     */
    constructor(context: Application, prefFactory: EncryptedPrefsProvider) :
        this(context, prefFactory as SharedPreferencesProvider)

    override fun save(token: AuthenticationToken) {
        clearPrefs(context)
        try {
            val prefs = getPrefs()
            val tokenDto = tokenMapper.fromToken(token)
            val tokenJson = gson.toJson(tokenDto)
            // Locking on Companion serializes edits across all vault instances; getPrefs takes the
            // same lock.
            synchronized(Companion) {
                prefs.edit()
                    .putString(LOGIN_TOKEN, tokenJson)
                    .apply()
            }
        } catch (e: SecurityException) {
            // A SecurityException is logged and not rethrown here, unlike in clear.
            Log.e(LOG_TAG, "Failed to save token", e)
        }
    }

    fun clearPrefs(context: Context) {
        val sharedPreferences =
            context.getSharedPreferences(LEGACY_PREFS_FILE, Context.MODE_PRIVATE)

        sharedPreferences.edit().clear().apply()
    }

    fun getPrefs() = synchronized(Companion) {
        prefFactory.getPreferences()
    }

    override fun clear() {
        clearPrefs(context)

        try {
            val prefs = getPrefs()
            synchronized(Companion) {
                // Writing null for the key removes it, so a later load returns null.
                prefs.edit()
                    .putString(LOGIN_TOKEN, null)
                    .apply()
            }
        } catch (e: SecurityException) {
            Log.e(LOG_TAG, "Failed to clean shared preferences", e)
            // The exception is rethrown after logging, so callers see that clear failed.
            throw e
        }
    }

    fun migrateLegacyPrefs(vault: SharedPrefLoginDataVault, context: Context) {
        val sharedPreferences =
            context.getSharedPreferences(LEGACY_PREFS_FILE, Context.MODE_PRIVATE)
        val refreshTokenKey = "refresh_token"

        // The refresh_token key marks a legacy token; without it, nothing is migrated.
        if (sharedPreferences.contains(refreshTokenKey)) {
            val encryptionKey = "ASecretKeyBlahBlah"
            val salt = "ASecretSaltBlahBlah"

            val decryptor = DesStringCipher(encryptionKey, salt)

            // decryptBeforeSalt returns an empty string on failure, so missing legacy fields
            // become empty strings, not nulls, in the saved token.
            val secretId = decryptor.decryptBeforeSalt(sharedPreferences.getString("secret_id", ""))
            val expires = decryptor.decryptBeforeSalt(sharedPreferences.getString("expires", ""))
            val secret = decryptor.decryptBeforeSalt(sharedPreferences.getString("secret", ""))
            val refreshToken =
                decryptor.decryptBeforeSalt(sharedPreferences.getString(refreshTokenKey, ""))

            val authToken = AuthenticationToken(secretId, expires, secret, refreshToken)
            // save has already cleared the legacy file before writing, and the clear below repeats
            // that.
            vault.save(authToken)
            sharedPreferences.edit().clear().apply()
        }
    }

    override fun load(): AuthenticationToken? {
        // This runs on every load, so a leftover legacy token is moved before the new store is
        // read.
        migrateLegacyPrefs(this, context)
        return try {
            val tokenData: String? = getPrefs().getString(LOGIN_TOKEN, null)
            "The token data is null=${tokenData == null}"
            // Stored JSON that is null or empty means no token.
            if (tokenData.isNullOrEmpty()) {
                return null
            }
            // A JsonSyntaxException or IllegalArgumentException from parsing or from toAuthToken
            // is logged and yields null.
            try {
                gson.fromJson(
                    tokenData,
                    AuthenticationTokenDto::class.java
                ).toAuthToken()
            } catch (ex: IllegalArgumentException) {
                Log.e(LOG_TAG, "Deserialized malformed token", ex)
                null
            } catch (ex: JsonSyntaxException) {
                Log.e(
                    LOG_TAG,
                    "Exception inflating AuthenticationToken from prefs", ex
                )
                null
            }
        } catch (e: SecurityException) {
            Log.e(LOG_TAG, "Failed to retrieve the token", e)
            null
        }
    }

    interface SharedPreferencesProvider {
        fun getPreferences(): SharedPreferences
    }

    companion object {
        private const val LOG_TAG = "Session:SharedPrefLoginDataVault"

        // Legacy preferences file name
        private const val LEGACY_PREFS_FILE = "oq.c"
        private const val LOGIN_TOKEN = "authToken"
    }
}
