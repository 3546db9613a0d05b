/*
 * Resolves a device identifier, preferring a UUID string kept in private shared preferences and
 * falling back to the system ANDROID_ID. It only reads the stored value and never writes one.
 */
package app.di

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings

class DeviceIdProvider(
        private val application: Application
) {
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String? {
        val preferences = application.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE)

        // The result is null only when both the stored entry and ANDROID_ID are absent.
        return preferences.getString(KEY_UUID, null)
                ?: Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
    }

    companion object {
        const val KEY_PREFERENCES = "mi.c3"
        const val KEY_UUID = "UUID"
    }
}
