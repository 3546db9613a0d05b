package app.comments6

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The base of the app's bottom sheet dialogs.
 */
open class BottomSheetBase : BottomSheetDialogFragment()
