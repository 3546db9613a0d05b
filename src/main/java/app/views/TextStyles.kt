package app.views

import android.widget.TextView

/**
 * Gives the text view's typeface this style (the Typeface style flags: bold, italic).
 */
fun applyTextStyle(view: TextView, style: Int) = view.setTypeface(view.typeface, style)
