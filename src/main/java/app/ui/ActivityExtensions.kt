package app.ui

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.logging2.LogHub
import config.ServerConfig
import androidx.core.view.WindowInsetsControllerCompat as WindowInsetsControllerHelper
import uk.co.valroro.odins.R

/**
 * Picks dark status bar icons when the color is light, so luminance 0.5 or more (white is 1.0)
 * sets light-status-bar mode and keeps icons readable.
 */
inline fun Activity.setStatusBarColor(@ColorInt color: Int) {
    val background = Color.luminance(color) >= 0.5f
    WindowInsetsControllerHelper(window, window.decorView).setAppearanceLightStatusBars(background)
    window?.statusBarColor = color
}

inline fun Activity.setNavigationBarColor2(@ColorInt color: Int) {
    WindowInsetsControllerHelper(window, window.decorView).setAppearanceLightNavigationBars(Color.luminance(color) >= 0.5f)
    window.navigationBarColor = color

    // The navigation bar divider color exists only from API 28, so older devices keep their
    // default divider.
    if (Build.VERSION.SDK_INT >= 28) {
        window.navigationBarDividerColor = color
    }
}

/**
 * When true the navigation bar icons are light and when false they are dark; the bars stay as
 * they are.
 */
inline fun Activity.setNavigationBarLightIcons(lightIcons: Boolean) {
    val controller = WindowInsetsControllerHelper(window, window.decorView)

    when (lightIcons) {
        true -> controller.isAppearanceLightNavigationBars = false
        false -> controller.isAppearanceLightNavigationBars = true
    }
}

fun <T> liveDataOf(initialValue: T): MutableLiveData<T> {
    return MutableLiveData(initialValue)
}

/**
 * Tries the selected nav host (the main screen's selected tab) or the nav host fragment first, then
 * any attached fragment; an IllegalStateException from findNavController is logged and turned into null.
 */
fun FragmentActivity.findNavController2(): NavController? {
    return try {
        // The selected tab's host (the primary navigation fragment) before the last host added.
        (supportFragmentManager.primaryNavigationFragment ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment))?.findNavController()
            ?: findNavControllerInFragments()
    } catch (ise: IllegalStateException) {
        Log.e("ActivityExtensions", "findNavController()", ise)
        null
    }
}

/**
 * Returns the first fragment's controller, so with several fragments the order of the fragment
 * manager decides which one wins.
 */
fun FragmentActivity.findNavControllerInFragments(): NavController? {
    val fragments = supportFragmentManager.fragments
    for (f in fragments) {
        val nc = f?.findNavController()
        if (nc != null) {
            return nc
        }
    }
    return null
}

/**
 * API 28 and above report the full long version code; older APIs widen the int code. A missing own
 * package is rethrown unchecked.
 */
inline val Context.versionCode: Long
    get() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            return if (Build.VERSION.SDK_INT >= 28) {
                pInfo.longVersionCode
            } else pInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException("Could not get package name: $e")
        }

    }

/**
 * Counts the back stack of the nav host fragment's own manager, and is 0 when that fragment is
 * absent.
 */
inline val FragmentActivity.backStackCount
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.backStackEntryCount
        ?: 0

/**
 * A non-empty ServerConfig override always replaces the string resource and is logged as a warning
 * each time it is read.
 */
inline val Context.serverEndpoint: String
    get() {
        var out = getString(R.string.disciple_server)

        // Note: doing a sneaky override here
        ServerConfig.SERVER_ENDPOINT_OVERRIDE.takeIf { !TextUtils.isEmpty(it) }?.let { override ->
            LogHub.instance.logWarning("ActivityExtensions", "override: $override")
            out = override
        }
        return out
    }

/**
 * setStatusBarColor in the static form some callers use.
 */
@JvmName("setStatusBarColorOf")
fun setStatusBarColor(activity: Activity, @ColorInt color: Int) = activity.setStatusBarColor(color)
