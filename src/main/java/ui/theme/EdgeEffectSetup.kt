/*
 * Installs TintedEdgeEffectFactory on each RecyclerView handed to the callback of a
 * ViewTypeInterceptor built for that class.
 */
package ui.theme

import androidx.recyclerview.widget.RecyclerView
import io.github.inflationx.viewpump.Interceptor as d_2

private object EdgeEffectFactorySetter {
    fun applyEdgeEffectFactory(recyclerView: RecyclerView) {
        recyclerView.setEdgeEffectFactory(TintedEdgeEffectFactory)
    }
}

/**
 * The safe cast leaves any other view untouched.
 */
fun createEdgeEffectInterceptor(): d_2 = ViewTypeInterceptor(
    viewClass = RecyclerView::class.java,
    onView = { view -> (view as? RecyclerView)?.let { EdgeEffectFactorySetter.applyEdgeEffectFactory(it) } },
)
