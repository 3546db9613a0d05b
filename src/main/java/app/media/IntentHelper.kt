/*
 * Builds a chooser-wrapped email intent and looks up a file path for a media content URI.
 * createEmailIntent replaces a null subject or text with an empty string before adding them as
 * extras. getFilePathFromUri queries the MediaStore DATA column and returns an empty string on any
 * failure.
 */
package app.media

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

object IntentHelper {

    fun createEmailIntent(email: String, subject: String?, text: String?, chooserTitle: String?): Intent {
        var subject = subject
        var text = text
        // Uri.fromParts makes a mailto URI with the address as its scheme-specific part, so
        // ACTION_SENDTO is handled by email apps.
        val emailIntent = (Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))).apply {
            if (subject == null) {
                subject = ""
            }
            putExtra(Intent.EXTRA_SUBJECT, subject)
            if (text == null) {
                text = ""
            }
            putExtra(Intent.EXTRA_TEXT, text)
        }
        return Intent.createChooser(emailIntent, chooserTitle ?: "")
    }

    fun getFilePathFromUri(context: Context, contentUri: Uri): String {
        var cursor: Cursor? = null
        var stringPath: String
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            // A null cursor throws here; the catch below turns that into an empty path.
            val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            // The result of moveToFirst is ignored; on an empty cursor getString throws and the
            // catch returns an empty string.
            cursor.moveToFirst()
            stringPath = cursor.getString(columnIndex)
        } catch (s: Throwable) {
            stringPath = ""
        } finally {
            cursor?.close()
        }
        return stringPath
    }
}
