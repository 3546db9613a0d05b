/*
 * Reads a font path attribute during construction and loads it from assets into
 * calligraphyTypeface, which is not applied within this class. Every tab made by newTab gets the
 * tab_text custom view. Tab text colors are pushed into that view's text1 TextView both when a tab
 * is created and when setTabTextColors is called.
 */
package uk.co.valroro.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import io.github.inflationx.calligraphy3.TypefaceUtils
import uk.co.valroro.odins.R

class FontAwareTabLayout(context: Context, attrs: AttributeSet): TabLayout(context, attrs) {
    private var fontPath: String? = null
    var calligraphyTypeface: Typeface? = null

    init {
        initFontPath(attrs)
    }

    private fun initFontPath(attrs: AttributeSet) {
        fontPath = readStringAttribute(context, attrs, intArrayOf(R.attr.fontPath))
        loadTypeface()
    }

    private fun loadTypeface() {
        if (fontPath != null) {
            calligraphyTypeface = TypefaceUtils.load(resources.assets, fontPath)
        }
    }

    /**
     * Gets the entry name of the first attribute id and reads that name with no namespace. A
     * resource reference (id > 0) is resolved through getString; otherwise the raw string is
     * returned. It returns null when an input is null or the name cannot be found.
     */
    fun readStringAttribute(context: Context, attrs: AttributeSet?, attributeId: IntArray?): String? {
        return if (attributeId != null && attrs != null) {
            val attrName = try {
                context.resources.getResourceEntryName(attributeId[0])
            } catch (e: Resources.NotFoundException) {
                return null
            }
            val id = attrs.getAttributeResourceValue(null, attrName, -1)
            when {
                id > 0 ->  {
                    context.getString(id)
                }
                else -> {
                    attrs.getAttributeValue(null, attrName)
                }
            }

        } else {
            null
        }
    }

    private fun applyTabTextColor(tab: Tab?, color: ColorStateList?) {
        // Requires the tab to have a custom view holding android.R.id.text1; otherwise this
        // throws.
        val tabTextView = tab!!.customView!!.findViewById<TextView>(android.R.id.text1)
        tabTextView.setTextColor(color)
    }

    override fun setTabTextColors(textColor: ColorStateList?) {
        super.setTabTextColors(textColor)
        (0 until tabCount).forEach {
            applyTabTextColor(getTabAt(it), textColor)
        }
    }

    override fun newTab(): Tab {
        val tab = super.newTab()
        tab.setCustomView(R.layout.tab_text)
        // tabTextColors stays null until XML or setTabTextColors supplies it.
        if (tabTextColors != null) {
            applyTabTextColor(tab, tabTextColors)
        }
        return tab
    }
}
