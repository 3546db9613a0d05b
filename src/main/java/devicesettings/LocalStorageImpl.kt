/*
 * Adapts the SharedPrefs helpers to the PlaybackSession interface and keeps no state of its own:
 * each member reads, writes or clears a preference through the held Context. isActive and muted
 * both report the intro-muted flag. setLocation saves a coordinate triple, while getVolume and
 * getDuration return the stored location accuracy and the location update time.
 */
package devicesettings

import android.content.Context

import playback2.PlaybackSession

internal class LocalStorageImpl(private val context: Context) : PlaybackSession {
    override fun isActive(): Boolean {
        return SharedPrefs.isIntroMuted(context)
    }

    override val muted: Boolean
        get() = SharedPrefs.isIntroMuted(context)

    override fun reset() {
        SharedPrefs.clearPreferences(context)
    }

    override fun setLocation(latitude: Double, longitude: Double, accuracy: Float) {
        SharedPrefs.saveLocation(context, latitude, longitude, accuracy)
    }

    override fun getVolume(): Float {
        return SharedPrefs.getLocationAccuracy(context)
    }

    override fun getLabel(): String {
        // When no group key is stored, an empty string is returned instead of null.
        return SharedPrefs.getLatestPostGroupKey(context) ?: ""
    }

    override fun setMuted(muted: Boolean) {
        SharedPrefs.setIntroMuted(context, muted)
    }

    override fun getDuration(): Long {
        return SharedPrefs.getLocationUpdateTime(context)
    }

    override fun setLabel(key: String) {
        SharedPrefs.setLatestPostGroupKey(context, key)
    }
}
