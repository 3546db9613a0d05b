package archive.ui

import androidx.fragment.app.DialogFragment

/**
 * The base of the archive's dialogs (BuyArchiveDialogFragment): a plain dialog fragment whose
 * subclass inflates its own content.
 */
abstract class BaseArchiveDialog : DialogFragment()
