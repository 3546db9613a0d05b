package app.views

import android.widget.TextView

/**
 * Shows whether a text button can be used: full strength when enabled, dimmed otherwise.
 */
fun TextView.applyEnabledColor(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}
