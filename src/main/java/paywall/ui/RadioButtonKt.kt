/*
 * Builds a radio button in this view's context, laid out for a RadioGroup with wrap-content size
 * and weight 1, so buttons share the row. It has a transparent button drawable and fixed padding.
 */
package paywall.ui

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat

fun View.createRadioButton(): RadioButton {
    return RadioButton(context)
        .apply {
            layoutParams = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    weight = 1f
                }

            // The transparent drawable replaces the radio circle, so only the text and any
            // compound drawables show.
            buttonDrawable = ContextCompat.getDrawable(context, android.R.color.transparent)
            compoundDrawablePadding = 6.dp().toInt()
            setPadding(12.dp().toInt(), 4.dp().toInt(), 12.dp().toInt(), 4.dp().toInt())
        }
}
