package ui.theme

import androidx.recyclerview.widget.RecyclerView
import zd.d_2

private object EdgeEffectFactorySetter {
    fun applyEdgeEffectFactory(recyclerView: RecyclerView) {
        recyclerView.setEdgeEffectFactory(TintedEdgeEffectFactory)
    }
}

/**
 * Views that are not RecyclerViews pass through untouched.
 */
fun createEdgeEffectInterceptor(): d_2 = ViewTypeInterceptor(
    viewType = RecyclerView::class.java,
    modifier = { view -> (view as? RecyclerView)?.let { EdgeEffectFactorySetter.applyEdgeEffectFactory(it) } },
)
