/*
 * Registers tint entries on a ColorSchemeProvider for SwitchCompat, Switch and other
 * CompoundButton views. Each entry pairs a view class and a tint attribute with a callback that
 * builds a ColorStateList from the theme color. ThemeColorInterceptor runs these callbacks after
 * inflation and passes the color it resolved for that attribute. Both color builders share one
 * state table, so a single accent color yields shades for checked, unchecked and disabled states.
 * applyTints must run before views are inflated, because entries are only read during inflation.
 */
package ui.theme

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import androidx.appcompat.widget.SwitchCompat
import uk.co.valroro.odins.R.attr as ThemeAttrs

object SwitchTintHelper {
    /**
     * ColorStateList returns the color of the first state set that matches, so the specific
     * combinations come first. The empty set matches any state and serves as the last-resort
     * default. A negative id means that state must be absent.
     */
    private val stateSets = arrayOf(
        intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled),
        intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled),
        intArrayOf(),
    )

    private fun buildThumbColors(accentColor: Int): ColorStateList {
        // 178 of 255 is about 70% opacity, used for a switch that is checked but disabled.
        val dimmed = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 178)
        // For unchecked and disabled, the saturation is scaled by 0.3 through
        // ColorUtils.scaleSaturation, then the same alpha is applied.
        val desaturatedDimmed = androidx.core.graphics.ColorUtils.setAlphaComponent(ColorUtils.scaleSaturation(accentColor, 0.3f), 178)
        // Colors line up with stateSets by index. Checked and enabled gets the accent, checked and
        // disabled the dimmed accent, unchecked and enabled the 0.1 saturation scale, unchecked
        // and disabled the dimmed 0.3 scale, and the fallback the accent.
        return ColorStateList(
            stateSets,
            intArrayOf(accentColor, dimmed, ColorUtils.scaleSaturation(accentColor, 0.1f), desaturatedDimmed, accentColor),
        )
    }

    /**
     * Produces the same five colors as buildThumbColors for the same accent.
     */
    private fun buildTrackColors(accentColor: Int): ColorStateList {
        val dimmed = androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 178)
        val desaturatedDimmed = androidx.core.graphics.ColorUtils.setAlphaComponent(ColorUtils.scaleSaturation(accentColor, 0.3f), 178)
        return ColorStateList(
            stateSets,
            intArrayOf(accentColor, dimmed, ColorUtils.scaleSaturation(accentColor, 0.1f), desaturatedDimmed, accentColor),
        )
    }

    /**
     * Adds five entries, in this order: SwitchCompat, Switch, then CompoundButton. SwitchCompat
     * and Switch are both CompoundButton subclasses, so a switch also matches the buttonTint
     * entry. Calling this twice registers every entry twice.
     */
    fun applyTints(scope: ColorSchemeProvider) {
        addSwitchCompatTints(scope)
        addSwitchTints(scope)
        addCompoundButtonTints(scope)
    }

    private object SwitchCompatThumbTint {
        /**
         * A fresh ColorStateList is built for every view tinted.
         */
        fun apply(switchCompat: SwitchCompat, themeColor: Int) {
            switchCompat.setThumbTintList(buildThumbColors(themeColor))
        }
    }

    private object SwitchCompatTrackTint {
        fun apply(switchCompat: SwitchCompat, themeColor: Int) {
            switchCompat.setTrackTintList(buildTrackColors(themeColor))
        }
    }

    private fun addSwitchCompatTints(scheme: ColorSchemeProvider): ColorSchemeProvider {
        // Both entries fall back to the style behind switchStyle when the XML sets no thumbTint or
        // trackTint.
        scheme.entries.add(
            ResourceEntry(
                expectedType = SwitchCompat::class.java as Class<View>,
                targetResourceId = androidx.appcompat.R.attr.thumbTint,
                styleAttrId = androidx.appcompat.R.attr.switchStyle,
                modify = { view, _, color -> SwitchCompatThumbTint.apply(view as SwitchCompat, color) },
            ),
        )
        scheme.entries.add(
            ResourceEntry(
                expectedType = SwitchCompat::class.java as Class<View>,
                targetResourceId = androidx.appcompat.R.attr.trackTint,
                styleAttrId = androidx.appcompat.R.attr.switchStyle,
                modify = { view, _, color -> SwitchCompatTrackTint.apply(view as SwitchCompat, color) },
            ),
        )
        return scheme
    }

    private object CompoundButtonTint {
        fun apply(button: CompoundButton, themeColor: Int) {
            // CompoundButtonCompat tints the button drawable, here with the thumb palette.
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(button, buildThumbColors(themeColor))
        }
    }

    private fun addCompoundButtonTints(scheme: ColorSchemeProvider) {
        // With no style attribute, only a buttonTint written directly in the view's XML is used.
        scheme.entries.add(
            ResourceEntry(
                expectedType = CompoundButton::class.java as Class<View>,
                targetResourceId = ThemeAttrs.buttonTint,
                styleAttrId = null,
                modify = { view, _, color -> CompoundButtonTint.apply(view as CompoundButton, color) },
            ),
        )
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private object SwitchTrackTint {
        fun apply(switch: Switch, themeColor: Int) {
            switch.setTrackTintList(buildTrackColors(themeColor))
        }
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private object SwitchThumbTint {
        fun apply(switch: Switch, themeColor: Int) {
            switch.setThumbTintList(buildThumbColors(themeColor))
        }
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private fun addSwitchTints(scheme: ColorSchemeProvider) {
        // These reuse the AppCompat trackTint and thumbTint ids, which findAttributeValue looks up
        // by entry name among the view's XML attributes.
        scheme.entries.add(
            ResourceEntry(
                expectedType = Switch::class.java as Class<View>,
                targetResourceId = androidx.appcompat.R.attr.trackTint,
                styleAttrId = androidx.appcompat.R.attr.switchStyle,
                modify = { view, _, color -> SwitchTrackTint.apply(view as Switch, color) },
            ),
        )
        scheme.entries.add(
            ResourceEntry(
                expectedType = Switch::class.java as Class<View>,
                targetResourceId = androidx.appcompat.R.attr.thumbTint,
                styleAttrId = androidx.appcompat.R.attr.switchStyle,
                modify = { view, _, color -> SwitchThumbTint.apply(view as Switch, color) },
            ),
        )
    }
}
