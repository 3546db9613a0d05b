/*
 * Kotlin extension helpers for views and fragments: showing and hiding the keyboard through the
 * input method manager, animation and tint shortcuts, visibility and dimming toggles, end-of-list
 * detection for RecyclerView, layout inflation, and choosing a ViewAnimator child by enum.
 * setEnabledState builds on setDimmed, shakeView on playAnimation, and inflateLayout on
 * layoutInflater.
 */
package app.ui3

import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.VectorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ViewAnimator

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView


import utils.InputMethodUtils

fun View.getInputMethodManager() = InputMethodUtils.inputMethodManager(context)

fun View.playAnimation(animRes: Int) {
    startAnimation(AnimationUtils.loadAnimation(context, animRes))
}

fun View.toggleKeyboard() {
    // Flips the keyboard: SHOW_FORCED applies when it shows, and HIDE_IMPLICIT_ONLY applies when
    // it hides.
    getInputMethodManager().toggleSoftInput(
        InputMethodManager.SHOW_FORCED,
        InputMethodManager.HIDE_IMPLICIT_ONLY
    )
}

fun View.hideKeyboardFrom() {
    // Flags 0 adds no HIDE_ restriction, so the keyboard hides however it was shown.
    getInputMethodManager().hideSoftInputFromWindow(windowToken, 0)

}

fun View.findFragmentActivity(): FragmentActivity? {
    var context = context
    // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until a
    // FragmentActivity appears; returns null once it reaches a context that is not a wrapper.
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

fun Fragment.hideKeyboard() {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (imm != null && imm.isActive) {
        activity?.currentFocus?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}

fun DAppCompatImageView.tintDrawable(@ColorInt color: Int) {
    // SRC_IN makes the colour replace a vector's pixels while keeping its alpha; other drawables
    // use setColorFilter's default SRC_ATOP mode.
    if (drawable is VectorDrawable) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    } else {
        setColorFilter(color)
    }
}

fun View.setBackgroundTint(@ColorInt color: Int) {
    // Both the negated state (state absent) and the active state map to the same colour, so the
    // tint stays constant.
    backgroundTintList = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_active),
            intArrayOf(android.R.attr.state_active)
        ), intArrayOf(color, color)
    )
}

// Registers a scroll listener that calls onEndReached once the last item comes into view
fun androidx.recyclerview.widget.RecyclerView.addOnEndReachedListener(onEndReached: () -> Unit) =
    addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
            // The layout manager is taken from recyclerView; other
            // layout manager types are ignored.
            when (val layoutManager =
                recyclerView.layoutManager) {
                is androidx.recyclerview.widget.LinearLayoutManager -> {
                    layoutManager.let {
                        val visibleItemCount = it.childCount
                        val totalItemCount = it.itemCount
                        val firstVisibleItemPosition = it.findFirstVisibleItemPosition()

                        // Runs on every scroll callback while the last item is visible, so callers
                        // must tolerate repeat calls; for example, first position 17 with 3
                        // visible items and 20 total gives 20 >= 20.
                        if (firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
                            onEndReached.invoke()
                        }
                    }
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {}
    })

fun ViewGroup.inflateLayout(@LayoutRes layoutRes: Int): View =
    layoutInflater().inflate(layoutRes, this, false)

fun View.layoutInflater(): LayoutInflater {
    return LayoutInflater.from(context)
}

fun View.setDimmed(isDimmed: Boolean) {
    // Undimming sets full opacity and overwrites any alpha set earlier.
    alpha = if (isDimmed) 0.4f else 1f
}

/**
 * Enables or disables the view, dimming it while disabled.
 */
fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    setDimmed(!enabled)
}

fun View.setVisibleOrInvisible(isVisible: Boolean = true) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

/**
 * Passing false to setGone or setInvisible restores VISIBLE; GONE drops the view from layout,
 * while INVISIBLE keeps its space.
 */
fun View.setGone(isGone: Boolean = true) {
    visibility = if (isGone) View.GONE else View.VISIBLE
}

fun View.setInvisible(isInvisible: Boolean = true) {
    visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
}

fun View.shakeView() {
    this.playAnimation(R.anim.shake)
}

fun ViewAnimator.setDisplayedEnum(index: Enum<*>) {
    // The child index is the enum's ordinal, so the constants must be declared in the same order
    // as the animator's children; reordering either one breaks the mapping.
    displayedChild = index.ordinal
}
