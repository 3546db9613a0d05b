/*
 * Logs failures of the downloaded items query under the ArchiveViewModel tag.
 */
package archive.ui

import android.util.Log

internal object DownloadedItemsErrorLogger: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Log.e("ArchiveViewModel", "getDownloadedItems()", throwable)
    }
}
