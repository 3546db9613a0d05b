package app.views

import android.view.View
import android.widget.TextView

/**
 * Sets a plain background colour on the view.
 */
fun View.applyBackgroundColor(color: Int) = setBackgroundColor(color)

fun TextView.applyTextColor(color: Int) = setTextColor(color)
