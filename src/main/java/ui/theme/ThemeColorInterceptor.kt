/*
 * Recolors views right after ViewPump inflates them. For each registered entry whose type fits the
 * new view, it finds the theme-attribute reference behind the entry's attribute, maps it to a
 * color name and passes the parsed color to the entry's callback. The reference is taken from the
 * view's XML attributes first, then from the style named by the entry's style attribute. A view is
 * left as inflated when it has no AttributeSet, the result view is null, or its references are not
 * in colorSchemeAttrs.
 */
package ui.theme

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import java.util.Locale
import io.github.inflationx.viewpump.InflateRequest as b_2
import io.github.inflationx.viewpump.InflateResult as c_2
import io.github.inflationx.viewpump.Interceptor as d_2

class ThemeColorInterceptor(
    private val colorScheme: ColorRegistry,
    private val colorSchemeAttrs: Map<String, Int>,
    private val entries: List<ResourceEntry<View>>,
) : d_2 {
    override fun intercept(chain: d_2.Chain): c_2 {
        val request = chain.request()
        // Inflation runs first so that there is a view to modify.
        val response = chain.proceed(request)

        // Views created without XML attributes have nothing to resolve and are returned unchanged.
        val attrs = request.attrs ?: return response
        val view = response.view ?: return response

        // isAssignableFrom lets an entry for a base class such as CompoundButton also match its
        // subclasses.
        entries.filter { it.expectedType.isAssignableFrom(view.javaClass) }
            .forEach { applyEntry(request, view, attrs, it) }

        return response
    }

    private fun applyEntry(request: b_2, view: View, attrs: AttributeSet, entry: ResourceEntry<View>) {
        val targetResourceId = entry.targetResourceId
        val styleAttr = entry.styleAttrId
        val modify = entry.modify
        val context = request.context

        // For a theme-attribute reference in XML, this raw value has the "?<attrId>" form, which
        // matches the first set of keys in colorSchemeAttrs.
        val attributeValue = findAttributeValue(request, attrs, targetResourceId)

        // An attribute set directly in XML wins. The style lookup runs only when that attribute is
        // absent and the entry names a style attribute.
        if (attributeValue == null) {
            if (styleAttr != null) {
                val attrName = resolveThemeAttrName(context, styleAttr, intArrayOf(targetResourceId))
                if (attrName != null) {
                    applyColor(attrName, context, view, attrs, modify)
                }
            }
        } else {
            applyColor(attributeValue, context, view, attrs, modify)
        }
    }

    private fun applyColor(
        s: String,
        context: Context,
        view: View,
        attrs: AttributeSet,
        modify: (View, AttributeSet, Int) -> Unit,
    ) {
        // A literal color, or any attribute outside ThemeColor, has no key here and is skipped.
        colorSchemeAttrs[s]?.let {
            val resourceEntryName = context.resources.getResourceEntryName(it)
            // The attribute's entry name selects the color string; a name missing from the
            // registry applies nothing.
            val color1 = colorScheme.colors.get(resourceEntryName)?.let { Color.parseColor(it) }
            if (color1 != null) {
                modify(view, attrs, color1)
            }
        }
    }

    private fun findAttributeValue(request: b_2, attrs: AttributeSet, resId: Int): String? {
        val context = request.context

        // These are parallel lists indexed by attribute position, so an index found in the names
        // gives the value in the other list.
        val attrNames = (0 until attrs.attributeCount).map { attrs.getAttributeName(it) }
        val attrValues = (0 until attrs.attributeCount).map { attrs.getAttributeValue(it) }
        // Only the entry name is compared, for example "thumbTint", and the first match wins.
        val resourceEntryName = context.resources.getResourceEntryName(resId)
        val indexOfBackground = attrNames.indexOfFirst { it == resourceEntryName }

        return if (indexOfBackground != -1) {
            attrValues[indexOfBackground]
        } else {
            null
        }
    }

    // Looks up the style referenced by the theme attribute and returns the attribute it assigns, as "?attr/<name>"
    private fun resolveThemeAttrName(context: Context, attr: Int, attributeId: IntArray?): String? {
        // An attr of -1 or a null id array leaves nothing to look up.
        if (attr != -1 && attributeId != null) {
            val theme = context.theme
            val value = TypedValue()
            // resolveRefs is true, so value.resourceId holds the style that the theme attribute
            // points to.
            theme.resolveAttribute(attr, value, true)

            val styledAttrs = theme.obtainStyledAttributes(value.resourceId, attributeId)
            try {
                // -1 marks an attribute that the style does not set as a resource reference.
                val id = styledAttrs.getResourceId(0, -1)
                if (id != -1) {
                    val resourceEntryName = context.resources.getResourceEntryName(id)
                    // Entry names may contain underscores, so they are camel-cased to form a
                    // "?attr/..." key for colorSchemeAttrs.
                    return "?attr/${resourceEntryName.toCamelCase()}"
                }
            } catch (_: Exception) {
                // ignore
            } finally {
                // Recycling in finally releases the TypedArray even when a lookup throws.
                styledAttrs.recycle()
            }
        }
        return null
    }

    /**
     * Example: "color_on_primary" splits into color, on and primary, becomes "ColorOnPrimary",
     * then "colorOnPrimary".
     */
    private fun String.toCamelCase(): String {
        return split('_')
            .joinToString(separator = "") { segment ->
                segment.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
            }
            .replaceFirstChar { it.lowercase(Locale.getDefault()) }
    }
}
