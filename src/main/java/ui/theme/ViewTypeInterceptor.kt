/*
 * A ViewPump interceptor that lets inflation finish first. It then calls onView on the result when
 * that view is an instance of viewClass or a subclass, and returns the response unchanged.
 */
package ui.theme

import android.view.View
import io.github.inflationx.viewpump.InflateResult as c_2
import io.github.inflationx.viewpump.Interceptor as d_2

internal class ViewTypeInterceptor<V : View>(
    private val viewClass: Class<V>,
    private val onView: (View) -> Unit,
) : d_2 {
    override fun intercept(chain: d_2.Chain): c_2 {
        val response = chain.proceed(chain.request())
        // Inflation can produce no view; such responses are passed through untouched.
        val type = response.view ?: return response

        if (viewClass.isAssignableFrom(type.javaClass)) {
            onView(type)
        }

        return response
    }
}
