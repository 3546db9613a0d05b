/*
 * Wraps a repeating alpha animation behind start and stop.
 */
package animation

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/**
 * Pulses a view (the broadcast's live indicator) between full and faint, until stopped.
 */
class GlowAnimation(private val view: View) {

    fun start() {
        // Fades from full alpha to 30% over 800 ms, then reverses, repeating until stop clears it.
        view.startAnimation(AlphaAnimation(1f, 0.3f).apply {
            duration = 800
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    fun stop() {
        view.clearAnimation()
    }
}
