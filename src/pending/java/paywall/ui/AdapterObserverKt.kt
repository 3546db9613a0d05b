package paywall.ui

import androidx.recyclerview.widget.RecyclerView

fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.registerAdapterObserver(perform: () -> Unit): RecyclerView.AdapterDataObserver {
    val observer = object : RecyclerView.AdapterDataObserver() {
        private fun onChange() {
            // Every notification kind funnels through here, so perform runs once per adapter
            // change of any kind.
            super.a()
            perform()
        }

        override fun a() {
            onChange()
        }

        override fun b(positionStart: Int, itemCount: Int) {
            super.b(positionStart, itemCount)
            onChange()
        }

        override fun d(positionStart: Int, itemCount: Int) {
            super.d(positionStart, itemCount)
            onChange()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            onChange()
        }

        override fun f(positionStart: Int, itemCount: Int) {
            super.f(positionStart, itemCount)
            onChange()
        }
    }

    // The observer is registered here and returned, so the caller can unregister it later.
    F(observer)

    return observer
}
