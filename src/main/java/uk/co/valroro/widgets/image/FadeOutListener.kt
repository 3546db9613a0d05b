/*
 * Sets a view to GONE when its animation ends, unless onAnimationCancel, which Android calls
 * before onAnimationEnd, has run first.
 */
package uk.co.valroro.widgets.image

import android.animation.Animator
import android.view.View

/**
 * If the animation is cancelled the view visibility will not change.
 */
class FadeOutListener(private val view: View) : Animator.AnimatorListener {

    /**
     * The flag never resets, so one instance serves a single animation.
     */
    private var cancelled = false

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) {
            view.visibility = View.GONE
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }
}
