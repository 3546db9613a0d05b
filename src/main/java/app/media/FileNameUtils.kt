/*
 * Reads a content Uri's display name through the resolver, and falls back to an empty string when
 * there is no cursor, no such column or no first row.
 */
package app.media

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

fun ContentResolver.getDisplayName(fileUri: Uri): String {
    var displayName = ""
    this.query(fileUri, null, null, null, null)?.use {
        val columnName = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (columnName >= 0 && it.moveToFirst()) {
            displayName = it.getString(columnName) ?: ""
        }
    }
    return displayName
}
