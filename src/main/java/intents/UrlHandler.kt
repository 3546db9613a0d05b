/*
 * Sorts a URL for the caller. mailto and tel links go to the Listener and return true, and any
 * other URL returns false so the caller loads it.
 */
package intents

import android.net.MailTo
import android.net.Uri

class UrlHandler() {
    var body = ""
    fun handleUrl(url: String, listener: Listener): Boolean {
        return if (url.startsWith("mailto") && MailTo.isMailTo(
                url
            )
        ) {
            // Keeps only the recipient from the parsed mailto and appends the current body,
            // URI-encoded.
            listener.onMailto("mailto:" + MailTo.parse(url).to + "?body=" + Uri.encode(body))
            true
        } else if (url.startsWith("tel:")) {
            listener.onDial(Uri.parse(url))
            true
        } else {
            false
        }
    }

    fun isHttpUrl(url: String): Boolean {
        return url.startsWith("http:") || url.startsWith("https:")
    }

    interface Listener {
        fun onMailto(uri: String)
        fun onDial(uri: Uri)
    }
}
