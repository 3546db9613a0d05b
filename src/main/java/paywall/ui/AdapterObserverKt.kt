/*
 * Registers on an adapter a data observer that runs the given callback after every change
 * notification, whether a full change or an inserted, removed, moved or changed range. It returns
 * the observer, which is needed later to unregister it.
 */
package paywall.ui

import androidx.recyclerview.widget.RecyclerView

fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.registerAdapterObserver(perform: () -> Unit): RecyclerView.AdapterDataObserver {
    val observer = object : RecyclerView.AdapterDataObserver() {
        // Every override ends here: the range overrides first call their own super, then this
        // calls super.onChanged and runs perform.
        private fun onChange() {
            super.onChanged()
            perform()
        }

        override fun onChanged() {
            onChange()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            onChange()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            onChange()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            onChange()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            onChange()
        }
    }

    // The observer is registered before it is returned, so perform only fires on notifications
    // that come after this call.
    registerAdapterDataObserver(observer)

    return observer
}
