/*
 * Plugs Calligraphy into ViewPump inflation: the interceptor lets the view inflate first, then
 * passes it to Calligraphy only when its XML attrs give the configured attribute a resource value,
 * and otherwise returns the result unchanged.
 */
package io.github.inflationx.calligraphy3

import android.content.res.Resources
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class CalligraphyInterceptorWrapper(private val calligraphyConfig: CalligraphyConfig) : Interceptor {
    private val calligraphy = Calligraphy(calligraphyConfig)

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        var response = chain.proceed(chain.request())

        val resources = response.context.resources

        try {
            // A missing entry name throws NotFoundException and leaves the result untouched. Null
            // attrs map to -1, the same value as an absent attribute.
            val attrName = resources.getResourceEntryName(calligraphyConfig.attrId)
            var attrValue = response.attrs?.getAttributeResourceValue(null, attrName, -1)
            if (attrValue == null) {
                attrValue = -1
            }
            // Only views that already have the attribute are processed
            if (attrValue != -1) {
                return response.toBuilder()
                    .view(calligraphy.onViewCreated(response.view, response.context, response.attrs))
                    .build()
            }
        } catch (e: Resources.NotFoundException) {
            // if attribute not found no need for any processing
        }

        return response
    }
}
