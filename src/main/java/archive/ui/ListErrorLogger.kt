/*
 * Logs errors from the repository's error stream, tagged as ArchiveViewModel.
 */
package archive.ui

import android.util.Log

internal object ListErrorLogger: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Log.e("ArchiveViewModel", "attach()#listError()", throwable)
    }
}
