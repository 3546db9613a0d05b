package uk.co.valroro.feature.archive.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Screen of one archive folder: the archive section it belongs to, the folder shown (-1 for the
 * section's top level) and whether it is the home tab. EntryPoint is the class the navigation
 * graph creates; its Hilt base injects it.
 */
abstract class ArchiveFolderFragment : Fragment() {

    val archiveId: String?
        get() = arguments?.getString(ARG_ARCHIVE_ID)

    val folderId: Long
        get() = arguments?.getLong(ARG_FOLDER_ID, -1L) ?: -1L

    val isHomeScreen: Boolean
        get() = arguments?.getBoolean(ARG_HOME_SCREEN, false) ?: false

    companion object {
        private const val ARG_ARCHIVE_ID = "archiveId"
        private const val ARG_FOLDER_ID = "folderId"
        private const val ARG_HOME_SCREEN = "isHomeScreen"

        fun createArguments(archiveId: String?, folderId: Long, isHomeScreen: Boolean): Bundle = bundleOf(
            ARG_ARCHIVE_ID to archiveId,
            ARG_FOLDER_ID to folderId,
            ARG_HOME_SCREEN to isHomeScreen
        )
    }

    class EntryPoint : ArchiveFolderFragmentBase()
}
