/*
 * Animates a number display: setAnimationDuration stores the duration and returns the view for
 * chaining, and each countAnimation starts a fresh ValueAnimator with it.
 */
package counter

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that shows a whole number and counts from one value to another over its animation
 * duration.
 */
open class CountAnimationTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var animationDuration = 1000L

    fun setAnimationDuration(duration: Long): CountAnimationTextView {
        animationDuration = duration
        return this
    }

    fun countAnimation(fromValue: Int, toValue: Int) {
        ValueAnimator.ofInt(fromValue, toValue).apply {
            duration = animationDuration
            // Counting down works too; from 5 to 0 the text shows the values the animator produces
            // on each frame, ending at 0.
            addUpdateListener { text = it.animatedValue.toString() }
        }.start()
    }
}
