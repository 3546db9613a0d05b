/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout widget_horizontal_group_list (the plugin is not available here): each property looks its
 * view up by id.
 */
package kotlinx.android.synthetic.main.widget_horizontal_group_list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R

val View.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)
