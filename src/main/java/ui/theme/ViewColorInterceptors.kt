/*
 * Builds ViewPump interceptors that pass each inflated ScrollView or NestedScrollView, subclasses
 * included, to the matching colorizer. The safe cast in each lambda repeats the type check that
 * ViewTypeInterceptor has already made.
 */
package ui.theme

import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import io.github.inflationx.viewpump.Interceptor as d_2

internal fun nestedScrollViewInterceptor(): d_2 {
    return ViewTypeInterceptor(NestedScrollView::class.java) { view: View ->
        (view as? NestedScrollView)?.let(NestedScrollColorizer::apply)
    }
}

internal fun scrollViewInterceptor(): d_2 {
    return ViewTypeInterceptor(ScrollView::class.java) { view: View ->
        (view as? ScrollView)?.let(ScrollViewColorizer::apply)
    }
}
