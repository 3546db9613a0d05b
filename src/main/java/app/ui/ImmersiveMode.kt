/*
 * Extension helpers that control the system bars of fragments and activities through
 * WindowInsetsControllerCompat. The applyImmersiveMode variants register an
 * ImmersiveModeController as a lifecycle observer. For a fragment, the controller is tied to the
 * view lifecycle, and for an activity to the activity lifecycle. The setLightStatusBarIcons
 * variants call setLightAppearance, which sets the bars' behavior and hides them when passed true
 * or shows them when passed false.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.core.view.WindowInsetsCompat.Type as InsetsTypes
import androidx.core.view.WindowInsetsControllerCompat as WindowInsetsControllerHelper
import uk.co.valroro.kernel.ext.ImmersiveModeController
import java.util.concurrent.TimeUnit

fun Fragment.applyImmersiveMode(delay: Long = 0, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) {
    // requireActivity throws when the fragment is not attached, and viewLifecycleOwner throws when
    // the fragment has no view, so call this only between onCreateView and onDestroyView.
    ImmersiveModeController(
        delay, timeUnit, WindowInsetsControllerHelper(requireActivity().window, requireActivity().window.peekDecorView())
    ).apply { viewLifecycleOwner.lifecycle.addObserver(this) }
}

fun FragmentActivity.applyImmersiveMode(delay: Long = 0, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) {
    ImmersiveModeController(
        delay, timeUnit, WindowInsetsControllerHelper(window, window.peekDecorView())
    ).apply { lifecycle.addObserver(this) }
}

fun Fragment.setLightStatusBarIcons(lightIcons: Boolean) {
    WindowInsetsControllerHelper(requireActivity().window, requireActivity().window.peekDecorView())
        .setLightAppearance(lightIcons)
}

fun FragmentActivity.setLightStatusBarIcons(lightIcons: Boolean) {
    WindowInsetsControllerHelper(window, window.peekDecorView())
        .setLightAppearance(lightIcons)
}

fun WindowInsetsControllerHelper.setLightAppearance(lightIcons: Boolean) {
    // true maps to behavior 2 and false to 0.
    val statusBarAppearance = when (lightIcons) {
        true -> 2
        else -> 0
    }
    setSystemBarsBehavior(statusBarAppearance)

    when {
        lightIcons -> hide(InsetsTypes.systemBars())
        else -> show(InsetsTypes.systemBars())
    }

    when {
        lightIcons -> hide(InsetsTypes.systemBars())
        else -> show(InsetsTypes.systemBars())
    }
}

/**
 * applyImmersiveMode in the static form some callers use.
 */
@JvmName("applyImmersiveModeOf")
fun applyImmersiveMode(activity: FragmentActivity) = activity.applyImmersiveMode()
