/*
 * Logs errors from the repository's page stream, tagged as ArchiveViewModel.
 */
package archive.ui

import android.util.Log

internal object ListDataErrorLogger: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Log.e("ArchiveViewModel", "attach()#listData()", throwable)
    }
}
