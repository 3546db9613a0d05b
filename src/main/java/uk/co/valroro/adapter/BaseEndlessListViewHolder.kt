/*
 * RecyclerView holder base for Identifiable items; it holds a listener taking an item and an Int,
 * and bind is an empty hook.
 */
package uk.co.valroro.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import model.Identifiable

abstract class BaseEndlessListViewHolder<T: Identifiable>(root: View, val listener: (T, Int) -> Unit): RecyclerView.ViewHolder(root) {

    open fun bind(element: T) {

    }
}
