package ui.theme

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.core.view.WindowInsetsControllerCompat as e0_2

/**
 * Applies colors to the Android system bars.
 */
internal class SystemBarTinter : (View, Int) -> Unit {

    /**
     * Sets the system bar colors of the activity hosting the specified [view]
     */
    override fun invoke(view: View, @ColorInt color: Int) {
        // Does nothing when the view is not hosted by a FragmentActivity or the window is absent.
        val activity: Activity = view.findHostActivity() ?: return
        val window = activity.window ?: return

        // The current status bar color works as the "already applied" check, so repeated calls
        // with the same color skip all window updates.
        if (window.statusBarColor != color) {
            window.applyNavigationBar(color)
            window.applyStatusBar(color)
        }
    }

    /**
     * Applies the given color as the navigation bar color.
     */
    private fun Window.applyNavigationBar(@ColorInt color: Int) {
        // A luminance of 0.5 or more counts as a light background and selects dark navigation bar
        // icons.
        val lightNavigationBar = Color.luminance(color) >= 0.5f

        e0_2(this, decorView).apply {
            isAppearanceLightNavigationBars = lightNavigationBar
        }

        // This flag is required for the window to draw the system bar backgrounds, without which
        // the bar colors take no effect.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        navigationBarColor = color
        // The divider color setter exists only from Android P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            navigationBarDividerColor = color
        }
    }

    /**
     * Applies the given color as the status bar color
     */
    private fun Window.applyStatusBar(@ColorInt color: Int) {
        val lightStatusBar = Color.luminance(color) >= 0.5f

        e0_2(this, decorView).apply {
            isAppearanceLightStatusBars = lightStatusBar
        }

        statusBarColor = color
    }

    /**
     * Attempts to find the host activity for the receiving view.
     */
    private fun View.findHostActivity(): FragmentActivity? {
        var context = this.context

        // Unwraps context wrappers until a FragmentActivity is found; a context chain with none
        // returns null.
        while (context is ContextWrapper) {
            if (context is FragmentActivity) {
                return context
            }

            context = context.baseContext
        }

        return null
    }

    companion object
}
