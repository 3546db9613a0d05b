/*
 * Stand-in for TouchImageView (com.ortiz.touchview, not served by a registry here), with only the
 * members the app calls: an image view that reports each touch to its listener as a move. Pinch
 * zoom is the device's gesture work and is not rebuilt, so the zoom stays at 1.
 */
package com.ortiz.touchview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

open class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    interface OnTouchImageViewListener {
        fun onMove()
    }

    private var listener: OnTouchImageViewListener? = null

    fun getCurrentZoom(): Float = 1f

    fun setOnTouchImageViewListener(listener: OnTouchImageViewListener) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        listener?.onMove()
        return super.onTouchEvent(event)
    }
}
