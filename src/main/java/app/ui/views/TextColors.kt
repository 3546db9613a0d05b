package app.ui.views

import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Gives the text of a field or label the colour (a colour of the app theme).
 */
fun TextView.setEditTextColor(@ColorInt color: Int) = setTextColor(color)
