/*
 * Gives a short haptic pulse through the system vibrator service, and returns quietly when the
 * service is missing or has no vibrator.
 */
package cachestore

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import haptics.HapticFeedback

/**
 * Vibrates the device briefly; devices without a vibrator do nothing.
 */
class CacheStoreImpl(private val app: Application) : HapticFeedback {

    override fun vibrate() {
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        // VibrationEffect exists only from API 26, so older devices take the deprecated duration
        // overload in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(VIBRATION_MS)
        }
    }

    companion object {
        private const val VIBRATION_MS = 20L
    }
}
