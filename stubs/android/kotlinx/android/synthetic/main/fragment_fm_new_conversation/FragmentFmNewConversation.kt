/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout fragment_fm_new_conversation: each looks its view up by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_fm_new_conversation

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import uk.co.valroro.odins.R

/**
 * Throws with no view; plugin's gives null.
 */
val Fragment.chipFlowLayout: ViewGroup
    get() = requireView().findViewById(R.id.chipFlowLayout)
