/*
 * Converts dp and sp numbers to pixels, using the system display metrics unless others are given,
 * and loads base64-encoded HTML into a WebView.
 */
package paywall.ui

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.webkit.WebView

@JvmOverloads
internal fun Number.dp(metrics: DisplayMetrics = Resources.getSystem().displayMetrics): Float {
    // With density 2.0, 16.dp() gives 32f.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, toFloat(), metrics
    )
}


@JvmOverloads
internal fun Number.sp(metrics: DisplayMetrics = Resources.getSystem().displayMetrics): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, toFloat(), metrics
    )
}

/**
 * Helper function for loading HTML into [WebView].
 */
internal fun WebView.loadHtml(value: String) {

    // The value must already be base64-encoded, because the encoding argument tells the WebView to
    // decode it.
    loadData(
        value,
        "text/html; charset=utf-8",
        "base64"
    )
}
