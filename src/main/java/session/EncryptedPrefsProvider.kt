/*
 * Lazily creates one encrypted SharedPreferences file per process. Keys are encrypted with
 * AES256-SIV and values with AES256-GCM, under a master key that MasterKeys.getOrCreate either
 * makes or reuses. The instance is cached in a companion AtomicReference. getPreferences locks on
 * that reference, so concurrent first calls build the instance only once and later calls get the
 * cached one.
 */
package session

import android.app.Application
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.util.concurrent.atomic.AtomicReference

class EncryptedPrefsProvider(private val application: Application) :
    SharedPrefLoginDataVault.SharedPreferencesProvider {

    override fun getPreferences(): SharedPreferences = synchronized(cachedPrefs) {
        val prefs = cachedPrefs.get()
        prefs ?: run {
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            val prefsFile = "encryptedAuth"
            val newPrefs = EncryptedSharedPreferences.create(
                prefsFile, masterKey, application,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            ).also {
                cachedPrefs.set(it)
                "Created new instance of pref $it"
            }
            newPrefs
        }
    }

    companion object {
        // Process-wide cached instance of the encrypted preferences
        private val cachedPrefs = AtomicReference<SharedPreferences>()
    }
}
