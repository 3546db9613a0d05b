/*
 * Builds a MentionChooser tied to one editor, its root layout and a fragment manager that hosts
 * the suggestion list.
 */
package mention

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import app.ui3.SelectionNotifyingEditText

interface MentionChooserFactory {

  fun createChooser(context: Context, rootView: View, fragmentManager: FragmentManager, editText: SelectionNotifyingEditText): MentionChooser

}
