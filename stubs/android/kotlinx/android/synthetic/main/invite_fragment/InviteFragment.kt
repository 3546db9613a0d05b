/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout invite_fragment: each looks its view up by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.invite_fragment

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.valroro.odins.R

/**
 * Each property here throws with no view; the plugin's return null and cache the lookup.
 */
val Fragment.invite_root: View
    get() = requireView().findViewById(R.id.invite_root)

val Fragment.invite_title: TextView
    get() = requireView().findViewById(R.id.invite_title)

val Fragment.invite_link: EditText
    get() = requireView().findViewById(R.id.invite_link)

val Fragment.invite_copy_button: View
    get() = requireView().findViewById(R.id.invite_copy_button)

val Fragment.invite_copy_button_text: TextView
    get() = requireView().findViewById(R.id.invite_copy_button_text)

val Fragment.invite_copy_button_progress: ProgressBar
    get() = requireView().findViewById(R.id.invite_copy_button_progress)

val Fragment.share_button: View
    get() = requireView().findViewById(R.id.share_button)
