/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout fragment_atmention_newpost: each looks its view up by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_atmention_newpost

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R

/**
 * Throws with no view; the plugin's gives null.
 */
val Fragment.recyclerView: RecyclerView
    get() = requireView().findViewById(R.id.recyclerView)

val Fragment.emptyView: TextView?
    get() = view?.findViewById(R.id.emptyView)
