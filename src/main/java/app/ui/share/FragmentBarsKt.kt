/*
 * Fragment extensions that set the hosting activity's shared bars from a screen's settings: bottom
 * navigation, action bar layout, bar colour and toolbar scroll flags. applyBars is the entry point
 * and applies them in that order, passing the config on to the player controller along the way.
 * Both applyBars and setActionBarVisible do nothing while the fragment or any ancestor is hidden,
 * so only the screen on show changes shared views. A missing activity or view is skipped silently,
 * except in applyTopBarColor, which calls requireActivity and so needs an attached fragment.
 */
package app.ui.share

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.ui.ThemeColorProvider
import app.ui.setNavigationBarColor2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import ui.theme.ThemeColor
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.odins.R

internal fun Fragment.setActionBarVisible(config: ScreenConfig?) {
    if (isInHiddenTab()) return
    activity?.findViewById<View>(R.id.actionbar_layout)?.visibility = when {
        // A null config counts as a hidden action bar.
        config == null || !config.isActionBarVisible -> View.GONE
        else -> View.VISIBLE
    }
    (activity as? BaseActionBarActivity)?.let {
        // The player controller gets the config even when it is null.
        it.playerController.applySettings(it, config)
    }
}

internal fun Fragment.applyBars(config: ScreenConfig?, bottomNavVisible:Boolean, toolbarScrolling:Boolean) {
    if (isInHiddenTab()) return
    findBottomNav()?.visibility = if (bottomNavVisible) View.VISIBLE else View.GONE
    applyTopBarColor()
    setActionBarVisible(config)
    setToolbarScrolling(toolbarScrolling)
}

internal fun Fragment.applyTopBarColor() {
    // The fragment's own accent wins when it implements ThemeColorProvider and returns a non-null
    // colour; otherwise the theme's top bar background is used.
    val color =
            (this as? ThemeColorProvider)?.getAccentColor() ?: ThemeColor.TOP_BAR_BACKGROUND.colorInt(requireActivity())
    requireActivity().setNavigationBarColor2(color)
}

internal fun Fragment.setToolbarScrolling(scrolling:Boolean) {
    val toolbar = activity?.findViewById<Toolbar>(R.id.tb)
    // The toolbar must sit in an AppBarLayout, since any other layout params type makes this cast
    // throw.
    val toolBarLayoutParams = (toolbar?.layoutParams) as AppBarLayout.LayoutParams?
    if (scrolling) {
        toolBarLayoutParams?.apply { scrollFlags = (
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS)
        }
        // Setting layoutParams back makes the toolbar lay out again, so the changed scroll flags
        // take effect.
        toolbar?.layoutParams = toolBarLayoutParams
    } else {
        toolBarLayoutParams?.apply { scrollFlags = 0 }
        toolbar?.layoutParams = toolBarLayoutParams
    }
}

/**
 * A screen of a hidden main-screen tab resumes and loads with the activity too, but only the screen that shows
 * sets the shared bars.
 */
internal fun Fragment.isInHiddenTab(): Boolean = generateSequence(this) { it.parentFragment }.any { it.isHidden }

internal fun Fragment.findBottomNav(): BottomNavigationView? {
    return activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
}

/**
 * The extension above compiles to a static applyBars(Fragment, ...) with the same JVM signature,
 * so this alias needs a distinct JVM name to avoid a clash.
 */
@JvmName("applyBarsOf")
internal fun applyBars(fragment: Fragment, config: ScreenConfig?, bottomNavVisible: Boolean, toolbarScrolling: Boolean) =
    fragment.applyBars(config, bottomNavVisible, toolbarScrolling)
