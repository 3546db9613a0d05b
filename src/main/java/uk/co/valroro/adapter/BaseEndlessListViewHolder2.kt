package uk.co.valroro.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import model.Identifiable

/**
 * Every bind hook is a no-op, so a subclass overrides only the view types it renders. A view state is passed
 * in as extra state.
 */
open class BaseEndlessListViewHolder2(root: View): RecyclerView.ViewHolder(root) {

    open fun bindEmptyView() {

    }

    open fun bindHeaderView(vs: Any?) {

    }

    open fun bindCustomView(element: Identifiable, vs: Any?) {

    }

    open fun bindErrorView() {

    }

    open fun bindFooterView() {

    }

    open fun bindLoaderView() {

    }
}
