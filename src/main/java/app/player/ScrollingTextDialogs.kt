/*
 * Builds, shows and returns a themed dialog whose body is a scrollable text view, filled with the
 * given text or, when that is null, with a track title and artist. The body is inflated only when
 * the builder calls the content listener, and cancel just dismisses the dialog.
 */
@file:JvmName("ScrollingTextDialogs")
package app.player

import android.content.Context
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.widget.TextView
import dialogs.themedDialog
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.odins.R

fun Context.showScrollingTextDialog(
        text: String?,
        trackTitle: String?,
        trackArtist: String?): ThemedDialog {

    val dialog = themedDialog { builder ->
        builder.setTitle(getString(R.string.spotify_required))
        builder.setCancelText(getString(R.string.cancel_button))
        builder.setContentListener { parentView ->
            val view = LayoutInflater.from(parentView.context).inflate(R.layout.popup_scrollingtext, parentView, false)
            val scrollingTextView = view.findViewById<TextView>(R.id.scrollingText)
            scrollingTextView.movementMethod = ScrollingMovementMethod()

            if (text != null) {
                scrollingTextView.text = text
            } else {

                var textToPrint = ""
                // Each part equal to "[]" is skipped: title "A" with artist "[]" gives "A\n", and
                // both "[]" give an empty text.
                if (!TextUtils.equals(trackTitle, "[]")) {
                    textToPrint = trackTitle + "\n"
                }
                scrollingTextView.text = if (!TextUtils.equals(trackArtist, "[]")) textToPrint + trackArtist else textToPrint

            }


            parentView.addView(view)
        }
        builder.setCancelListener { it.dismiss() }
    }

    dialog.show()

    return dialog
}
