/*
 * Reads optional string resources looked up by name at runtime and builds the support text for the
 * paywall. A missing name makes the cancel and no-internet getters return null, while the support
 * text falls back to a fixed resource; when the name exists, its text is placed in a formatted
 * resource together with the theme tint and parsed as HTML.
 */
package paywall.ui

import android.content.Context
import androidx.core.text.HtmlCompat
import app.injection.R
import ui.theme.ThemeColor

internal fun Context.getCancelButtonText(): CharSequence? =
    resources.getIdentifier("cancel_button", "string", packageName).let {
        if (it == 0) null else getString(it)
    }

internal fun Context.getSupportEmailIdentifier(): Int =
    resources.getIdentifier("forgot_pasword_email_support", "string", packageName)

internal fun Context.getSupportEmailText(): CharSequence =
    getSupportEmailIdentifier()
        .let {
            if (it == 0) {
                resources.getString(R.string.y)
            } else {
                val supportEmailText = resources.getString(it)
                val supportEmailTextWithLink = resources.getString(
                    R.string.z,
                    "#" + Integer.toHexString(ThemeColor.WALL_TINT.colorInt(this)),
                    supportEmailText
                )
                HtmlCompat.fromHtml(supportEmailTextWithLink, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
        }

internal fun Context.getNoInternetText(): CharSequence? =
    resources.getIdentifier("no_internet_connection", "string", packageName).let {
        if (it == 0) null else getString(it)
    }

/**
 * Message of the dialog shown when a plan is already bought through Google Play on this device.
 */
internal val Context.planMessage: CharSequence
    get() = getString(R.string.paywall_plan_dialog_message)
