/*
 * Gives views and screens access to the app-wide CustomTheme by casting the application context to
 * DiscipleApplication. It also does ARGB color arithmetic on packed ints and provides a set of
 * TypedArray.apply* helpers that push one styleable attribute onto a view. Most color helpers
 * share one rule: a value starting with "#" or "@" is read through getColorStateList, and any
 * other value is parsed as an integer key for CustomTheme. The apply* helpers are meant to run
 * inside withStyledAttributes' callback, before the array is recycled.
 */
package app.ui.attrs

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.StyleableRes
import androidx.cardview.widget.CardView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment

import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout

import app.logging2.LogHub

import theme.CustomTheme

import uk.co.valroro.application.DiscipleApplication

import edittext.setCursorColor

import kotlin.math.min
import kotlin.math.roundToInt

fun Activity.getCustomThemeFromActivity(): CustomTheme {
    // The cast throws ClassCastException if the application class is not DiscipleApplication; the
    // same holds for the three lookups below.
    return (applicationContext as DiscipleApplication).customTheme
}

fun Context.getCustomThemeFromContext(): CustomTheme {
    return (this.applicationContext as DiscipleApplication).customTheme
}


fun View.getCustomThemeFromView(): CustomTheme {
    return (this.context.applicationContext as DiscipleApplication).customTheme
}

fun Fragment.getCustomThemeFromFragment(): CustomTheme {
    // activity!! throws NullPointerException while the fragment is not attached to an activity.
    return (this.activity!!.applicationContext as DiscipleApplication).customTheme
}

/**
 * replaces the alpha value of the passed @ColorInt, not blending with the underlying color
 */
@ColorInt
fun @receiver:ColorInt Int.withAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
    // Delegates to replaceAlpha, so the fraction is rounded: 0.5 gives alpha 0x80 and keeps the
    // RGB bits unchanged.
    return replaceAlpha(alpha)
}

/**
 * Blends the RGB channels of two colors by fraction; the result is always fully opaque.
 */
@ColorInt
fun blendColors(@FloatRange(from = 0.0, to = 1.0) fraction: Float, @ColorInt color: Int, @ColorInt otherColor: Int): Int {
    // fraction weights color and inverseFloat weights otherColor. Example: fraction 0.25, color
    // 0xFFFF0000, otherColor 0xFF0000FF gives red 63 (63.75 truncated), green 0 and blue 191, so
    // the result is 0xFF3F00BF. The input alphas are ignored.
    val inverseFloat = 1f - fraction
    val blue = min((((color and 0xff) * fraction) + ((otherColor and 0xff) * inverseFloat)).toInt(), 0xff)
    val green = min(((((color shr 8) and 0xff) * fraction) + (((otherColor shr 8) and 0xff) * inverseFloat)).toInt(), 0xff)
    val red = min(((((color shr 16) and 0xff) * fraction) + (((otherColor shr 16) and 0xff) * inverseFloat)).toInt(), 0xff)
    // The sum is built as a Long so that 0xff000000 fits; toInt then keeps the low 32 bits, so the
    // result is a negative Int with alpha 0xFF.
    return (blue + (green shl 8) + (red shl 16) + 0xff000000L).toInt()
}

/**
 * Get opaqueColor with alpha with arbitrary float
 */
@ColorInt
fun colorWithOpacity(@FloatRange(from = 0.0, to = 1.0) alpha: Float, @ColorInt opaqueColor: Int): Int {
    // Truncates rather than rounds, unlike replaceAlpha: alpha 0.5 gives 127 (0x7F), so
    // colorWithOpacity(0.5f, 0xFF336699) is 0x7F336699.
    val alpha255 = (255 * alpha).toInt()
    return alpha255 shl 24 or (opaqueColor and 0x00FFFFFF)
}

/**
 * replaces the alpha value of the color, rounding the passed fraction to 0-255
 */
@ColorInt
fun @receiver:ColorInt Int.replaceAlpha(@FloatRange(from = 0.0, to = 1.0) newAlpha: Float): Int {
    // clear the top byte, then replace it with the passed alpha (converted to 0-255)
    val color = 0x00FFFFFF and this
    // 255 * 0.5 = 127.5 rounds to 128, shifted into the top byte; an alpha of 1 yields 0xFF, so
    // the shifted value is negative, which is the normal ARGB form.
    return color or ((255 * newAlpha).roundToInt() shl 24)
}

fun TypedArray.getIntAttr(@StyleableRes index: Int , defaultValue: Int):Int {
    return getInt(index, defaultValue)
}


/**
 * The default style attribute and default style resource are both 0, so values come only from
 * attrs and the context theme. The array is recycled right after onStyle returns and must not be
 * kept or used after that.
 */
inline fun Context.withStyledAttributes(attrs: AttributeSet?,
                                        styleableRes: IntArray,
                                        onStyle: (TypedArray) -> Unit) {
    theme.obtainStyledAttributes(attrs,
            styleableRes,
            0, 0).apply {
        onStyle(this)
        recycle()
    }
}

fun <T : View> TypedArray.applyBackgroundAlpha(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        // The attribute must be a decimal string such as "0.5", which gives background alpha 127.
        // Any other text makes toFloat throw NumberFormatException, and the view needs a non-null
        // background.
        val attr = this.getString(styleableId)!!
        val float = attr.toFloat()
        view.background.alpha = (float * 255).toInt()
    }
}

fun <T : CardView> TypedArray.applyCardBackgroundColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        // A non-"#"/"@" value such as "3" is looked up as theme color key 3 and must be numeric,
        // or toInt throws NumberFormatException. Otherwise the full ColorStateList is kept here,
        // unlike the helpers that use only its default color.
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            view.setCardBackgroundColor(view.getCustomThemeFromView().getColor(attr.toInt()))
        } else {
            // styleable index of the background attribute
            val color = this.getColorStateList(styleableId)!!
            view.setCardBackgroundColor(color)
        }
    }
}

fun <T : TextInputLayout> TypedArray.applyHintTextColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        var attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val dataValue = view.getCustomThemeFromView().getColor(attr.toInt())
            // Both hint setters receive the same single color. Per-state colors are therefore
            // flattened to one, and a state list from the "#"/"@" branch contributes only its
            // default color.
            view.setHintTextColor(ColorStateList.valueOf(dataValue))
            view.setDefaultHintTextColor(ColorStateList.valueOf(dataValue))

        } else {
            val color = this.getColorStateList(styleableId)!!
            view.setHintTextColor(ColorStateList.valueOf(color.defaultColor))
            view.setDefaultHintTextColor(ColorStateList.valueOf(color.defaultColor))
        }
    }
}

fun <T : View> TypedArray.applyBackgroundTint(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        var attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val dataValue = view.getCustomThemeFromView().getColor(attr.toInt())
            // mutate gives this view its own drawable state, so the tint does not leak into other
            // views that share the same background drawable; the background must be non-null.
            view.background.mutate().setTint(dataValue)
        } else {
            // styleable index of the background attribute
            val color = this.getColorStateList(styleableId)!!
            view.background.mutate().setTint(color.defaultColor)
        }
    }
}

fun <T : View> TypedArray.applyBackgroundTintList(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        var attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val dataValue = view.getCustomThemeFromView().getColor(attr.toInt())
            // The two state sets cover both active and not-active, both mapped to the same color,
            // so the tint list behaves as a single color.
            view.backgroundTintList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_active),
                    intArrayOf(android.R.attr.state_active)
                ), intArrayOf(dataValue, dataValue))
        } else {
            val color = this.getColorStateList(styleableId)!!
            view.backgroundTintList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_active),
                    intArrayOf(android.R.attr.state_active)
                ), intArrayOf(color.defaultColor, color.defaultColor))
        }
    }
}

fun <T : View> TypedArray.applyBackgroundColor(view: T, styleableId: Int, alphaValueId: Int = -1) {
    if (this.hasValue(styleableId)) {
        var alpha = 1f
        // With the default alphaValueId of -1, no alpha attribute is read and the color is applied
        // at full opacity.
        if (alphaValueId > -1) {
            alpha = this.getFloat(alphaValueId, 1f)
        }
        val attr = this.getString(styleableId)!!
        var dataValue = if (!attr.startsWith("#") && !attr.startsWith("@")) {
            view.getCustomThemeFromView().getColor(attr.toInt())
        } else {
            // styleable index of the background attribute
            val color = this.getColorStateList(styleableId)!!
            color.defaultColor
        }
        if (alpha < 1f) {
            // colorWithOpacity replaces the color's alpha rather than scaling it: alpha 0.4 gives
            // 102 (0x66) whatever the resolved color's own alpha was.
            view.setBackgroundColor(colorWithOpacity(alpha, dataValue))
        } else {
            view.setBackgroundColor(dataValue)
        }
    }
}

fun <T : MaterialCardView> TypedArray.applyStrokeColor(view: T, styleableId: Int, alphaValueId: Int) {
    if (this.hasValue(styleableId)) {
        // getFloat returns 1 when alphaValueId has no value, which leaves the stroke color
        // unchanged; both branches below log the raw attribute or the state list before it is
        // used.
        val alpha = this.getFloat(alphaValueId, 1f)
        val attr = this.getString(styleableId)!!
        var dataValue = if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val enumValue = view.getCustomThemeFromView().getColor(attr.toInt())
            LogHub.instance.logInfo("COMPLEX COLOR", "enum: $attr")
            enumValue
        } else {
            val color = this.getColorStateList(styleableId)!!
            LogHub.instance.logInfo("COMPLEX COLOR", "color: $color")
            color.defaultColor
        }
        if (alpha < 1f) {
            view.strokeColor = colorWithOpacity(alpha, dataValue)
        } else {
            view.strokeColor = dataValue
        }
    }
}

fun <T : TextInputLayout> TypedArray.applyCounterTextColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val enumValue = view.getCustomThemeFromView().getColor(attr.toInt())
            // Only the counter's color is set here, as a single-color list; the next two helpers
            // follow the same two-branch rule for helper text and the cursor.
            view.counterTextColor = ColorStateList.valueOf(enumValue)
        } else {
            val color = this.getColorStateList(styleableId)!!
            view.counterTextColor = ColorStateList.valueOf(color.defaultColor)
        }
    }
}

fun <T : TextInputLayout> TypedArray.applyHelperTextColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
        val enumValue = view.getCustomThemeFromView().getColor(attr.toInt())
            view.setHelperTextColor(ColorStateList.valueOf(enumValue))
        } else {
            val color = this.getColorStateList(styleableId)!!
            view.setHelperTextColor(ColorStateList.valueOf(color.defaultColor))
        }
    }
}

fun <T : EditText> TypedArray.applyCursorColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val enumValue = view.getCustomThemeFromView().getColor(attr.toInt())
            view.setCursorColor(enumValue)
        } else {
            val color = this.getColorStateList(styleableId)!!
            view.setCursorColor(color.defaultColor)
        }
    }
}

fun <T : TextView> TypedArray.applyCompoundDrawableTints(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val enumValue = view.getCustomThemeFromView().getColor(attr.toInt())
            // compoundDrawables holds four slots; empty ones are null and skipped, and each
            // present drawable gets SRC_IN, so its shape keeps its alpha and takes the resolved
            // color.
            view.compoundDrawables
                    .forEachIndexed { index, drawable ->
                        val porterDuffColorFilter = PorterDuffColorFilter(enumValue, PorterDuff.Mode.SRC_IN)
                        drawable?.colorFilter = porterDuffColorFilter
                    }

        } else {
            val color = this.getColorStateList(styleableId)!!
            view.compoundDrawables
                    .forEachIndexed { index, drawable ->
                        val porterDuffColorFilter = PorterDuffColorFilter(color.defaultColor, PorterDuff.Mode.SRC_IN)
                        drawable?.colorFilter = porterDuffColorFilter
                    }
        }
    }
}

fun <T : ImageView> TypedArray.applyImageTint(view: T, styleableId: Int, alphaValueId: Int = 0) {
    if (this.hasValue(styleableId)) {
        // alpha comes from whatever index alphaValueId names; a missing value reads as 1 and
        // leaves dataValue unchanged.
        val alpha = this.getFloat(alphaValueId, 1f)
        val attr = this.getString(styleableId)!!
        var dataValue = if (!attr.startsWith("#") && !attr.startsWith("@")) {
            val enumValue = view.getCustomThemeFromView().getColor(attr.toInt())
            LogHub.instance.logInfo("COMPLEX COLOR", "enum: $attr")
            enumValue
        } else {
            val color = this.getColorStateList(styleableId)!!
            LogHub.instance.logInfo("COMPLEX COLOR", "color: $color")
            color.defaultColor
        }
        if (alpha < 1f) {
            dataValue = colorWithOpacity(alpha, dataValue)
        }

        // Vector drawables get SRC_IN explicitly; other drawables use
        // ImageView.setColorFilter(int), whose mode is SRC_ATOP.
        if (view.drawable is VectorDrawable) {
            view.setColorFilter(dataValue, PorterDuff.Mode.SRC_IN)
        } else {
            view.setColorFilter(dataValue)
        }
    }
}

fun <T : ImageView> TypedArray.applyImageDrawable(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        // Drawable attributes have no "#"/"@" branch: the value is always parsed as an integer key
        // for CustomTheme.getDrawable.
        view.setImageDrawable(view.getCustomThemeFromView().getDrawable(attr.toInt()))
    }
}

fun <T : View> TypedArray.applyBackgroundDrawable(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        view.background = view.getCustomThemeFromView().getDrawable(attr.toInt())
    }
}

fun <T : TextView> TypedArray.applyTextColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        // Also always an integer key, resolved through the theme's text color lookup rather than
        // getColor.
        view.setTextColor(view.getCustomThemeFromView().getTextColor(attr.toInt()))
    }
}

fun <T : TextView> TypedArray.applyTextColorState(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            view.setTextColor(view.getCustomThemeFromView().getColor(attr.toInt()))
        } else {
            val color = this.getColorStateList(styleableId)!!
            // Despite the name, only the default color of the state list is applied, so pressed or
            // disabled variants are lost.
            view.setTextColor(color.defaultColor)
        }
    }
}

fun <T : TextView> TypedArray.applyLinkTextColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            view.setLinkTextColor(view.getCustomThemeFromView().getColor(attr.toInt()))
        } else {
            val color = this.getColorStateList(styleableId)!!
            view.setLinkTextColor(color.defaultColor)
        }
    }
}

fun <T : View> TypedArray.applyPadding(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        // getDimensionPixelSize converts the dimension to whole pixels, and the same value is
        // applied to all four sides.
        val padding = this.getDimensionPixelSize(styleableId, 0)
        view.setPadding(padding, padding, padding, padding)
    }
}

fun <T : View> TypedArray.applyTextAppearance(view: T, styleableId: Int) {
    if (this.hasValue(styleableId) && view is TextView) {
        // Views that are not TextViews are ignored; a non-reference attribute yields resource id
        // 0.
        TextViewCompat.setTextAppearance(view, this.getResourceId(styleableId, 0))
    }
}

fun <T : View> TypedArray.applyDefaultColor(view: T, styleableId: Int) {
    if (this.hasValue(styleableId)) {
        val attr = this.getString(styleableId)!!
        if (!attr.startsWith("#") && !attr.startsWith("@")) {
            view.setBackgroundColor(view.getCustomThemeFromView().getColor(attr.toInt()))
        } else {
            // Same resolution as applyBackgroundColor but with no alpha handling.
            view.setBackgroundColor(this.getColorStateList(styleableId)!!.defaultColor)
        }
    }
}

/**
 * The same lookups in the static form some callers use.
 */
@JvmName("getCustomThemeOfActivity")
fun getCustomThemeFromActivity(activity: Activity): CustomTheme = activity.getCustomThemeFromActivity()

/**
 * The JvmName annotations are needed: each extension compiles to a static method taking its
 * receiver as the first parameter, which would otherwise clash on the JVM with the matching plain
 * function.
 */
@JvmName("getCustomThemeOfContext")
fun getCustomThemeFromContext(context: Context): CustomTheme = context.getCustomThemeFromContext()

@JvmName("getCustomThemeOfFragment")
fun getCustomThemeFromFragment(fragment: Fragment): CustomTheme = fragment.getCustomThemeFromFragment()
