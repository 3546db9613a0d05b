/*
 * Stateless helpers for an Activity: they launch view, dial, email and file-chooser intents, check
 * and request storage and camera permissions, compare URL hosts, and read the canonical link from
 * an HTML page. The methods share no state. Each intent helper starts its activity at once.
 * getHost2 turns a URL into its host, or into null when it can't, and isDifferentHost builds on
 * it.
 */
package intents

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.picker.PickRequestCode
import java.net.URI
import java.net.URISyntaxException
import org.jsoup.Jsoup
import org.jsoup.select.Elements
import uk.co.valroro.odins.R

object IntentHelper {
    fun openUrl(activity: Activity, url: String?) {
        if (url != null) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun openFileChooser(activity: Activity, useMultipleFiles: Boolean, requestCode: Int) {
        val filePickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE)
        filePickerIntent.type = "*/*"
        if (useMultipleFiles) {
            filePickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }

        // Setup the chooser Intent
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, filePickerIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser")

        val cameraIntents = arrayOf<Intent>()
        // An empty array adds no extra entries beside the picker in the chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents)

        // The picked files come back in the activity's onActivityResult under requestCode, so the
        // caller must match the same code there.
        activity.startActivityForResult(chooserIntent, requestCode)
    }

    fun sendEmail(activity: Activity, uriString: String) {
        val email = android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse(uriString))
        activity.startActivity(Intent.createChooser(email, activity.getResources().getString(R.string.contact_us_subject)))
    }

    fun dial(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, uri))
    }

    /**
     * Returns null for null input or a string URI can't parse. URI.host is also null when there is
     * no authority, as in "mailto:a@b" or a relative "page.html".
     */
    fun getHost2(urlString: String?): String? {
        if (urlString == null) {
            return null
        }

        try {
            val url = URI(urlString)
            return url.host
        } catch (_: URISyntaxException) {
            return null
        }
    }

    fun isDifferentHost(
        initialUrl: String?,
        finalUrl: String?,
        urlWebView: String?,
        supportUrl: String
    ): Boolean {
        val initialHost = getHost2(initialUrl)
        val finalHost = getHost2(finalUrl)
        val webViewHost = getHost2(urlWebView)
        if (initialHost != null) {
            return webViewHost != null && webViewHost != initialHost
        }
        // No host in the initial URL
        return finalHost == null || (initialHost != finalHost && finalUrl != supportUrl)
    }

    fun ensureFilePermissions(activity: Activity): Boolean {
        var hasPermission = true
        // If either permission is missing, both are requested. The method returns false at once,
        // and the answer arrives later in onRequestPermissionsResult with the WEBVIEW_FILE_LOAD
        // ordinal as its code.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            hasPermission = false
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), PickRequestCode.WEBVIEW_FILE_LOAD.ordinal)
        }
        return hasPermission;
    }

    fun getCanonicalUrl(bodyHtml: String): String? {
        // An empty base URI leaves relative hrefs unresolved, so they come back as written.
        val doc = Jsoup.parse(bodyHtml, "")
        val head = doc.head()
        val links: Elements = head.select("link[rel=canonical]")
        if (links.isEmpty()) {
            return null
        }

        // Safe to assert because links is non-empty. Only the first canonical link counts, and an
        // empty href gives null.
        val link = links.first()!!
        val url = link.attr("href")
        if (url.isNotEmpty()) {
            return url
        }

        return null
    }
}
