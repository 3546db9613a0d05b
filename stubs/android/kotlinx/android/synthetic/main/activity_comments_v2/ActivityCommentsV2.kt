/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout activity_comments_v2: each looks its view up by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.activity_comments_v2

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import uk.co.valroro.odins.R

/**
 * This throws when the fragment has no view, whereas the plugin's lookup gives null.
 */
val Fragment.comments_layout: View
    get() = requireView().findViewById(R.id.comments_layout)

val Fragment.recycler_comments: RecyclerView
    get() = requireView().findViewById(R.id.recycler_comments)

val Fragment.swipe_refresh: SwipeRefreshLayout
    get() = requireView().findViewById(R.id.swipe_refresh)
