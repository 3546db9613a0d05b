/*
 * Logs errors from the downloader's item status stream, tagged ArchiveViewModel.
 */
package archive.ui

import android.util.Log

internal object ItemStatusErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Log.e("ArchiveViewModel", "attach()#itemStatusObservable", throwable)
    }
}
