package ui.theme

import android.view.View
import zd.c_2
import zd.d_2

internal class ViewTypeInterceptor<V : View>(
    private val viewClass: Class<V>,
    private val onView: (View) -> Unit,
) : d_2 {
    /**
     * The view is passed on only after the rest of the chain has produced it; a null result is
     * returned untouched.
     */
    override fun intercept(chain: d_2.a_2): c_2 {
        val response = chain.a(chain.request())
        val type = response.e() ?: return response

        // Matches by assignability, so subclasses of the target view type are included.
        if (viewClass.isAssignableFrom(type.javaClass)) {
            onView(type)
        }

        return response
    }
}
