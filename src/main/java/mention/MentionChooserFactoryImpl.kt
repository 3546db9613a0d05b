/*
 * Builds choosers by calling the constructor directly, so each call returns a new instance and
 * none is cached.
 */
package mention

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import app.ui3.SelectionNotifyingEditText

class MentionChooserFactoryImpl : MentionChooserFactory {

  /**
   * The return type is the narrower MentionChooserImpl, which Kotlin allows in an override, so
   * callers can reach members that are not on the interface.
   */
  override fun createChooser(context: Context,
                             rootView: View,
                             fragmentManager: FragmentManager,
                             editText: SelectionNotifyingEditText): MentionChooserImpl {
    return MentionChooserImpl(context, rootView, fragmentManager, editText)
  }

}
