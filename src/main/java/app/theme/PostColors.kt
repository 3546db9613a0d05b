/*
 * Reads post colors from the context's custom theme when the object is constructed. Each property
 * makes its own getCustomThemeFromContext call and reads one of three keys: post_tint, post_text
 * or post_background. As a result, all properties that share a key hold the same value. The values
 * are fixed for the object's lifetime, so a theme change is picked up only by building a new
 * PostColors.
 */
package app.theme

import android.content.Context
import app.ui.attrs.getCustomThemeFromContext

class PostColors(context: Context) {
    val postTintPrimary: Int = context.getCustomThemeFromContext().getColor("post_tint")
    val postTintSecondary: Int = context.getCustomThemeFromContext().getColor("post_tint")
    val postTextPrimary: Int = context.getCustomThemeFromContext().getColor("post_text")
    val postTextSecondary: Int = context.getCustomThemeFromContext().getColor("post_text")
    val postBackgroundPrimary: Int = context.getCustomThemeFromContext().getColor("post_background")
    val postTextTertiary: Int = context.getCustomThemeFromContext().getColor("post_text")
    val postTintTertiary: Int = context.getCustomThemeFromContext().getColor("post_tint")
    val postBackgroundSecondary: Int = context.getCustomThemeFromContext().getColor("post_background")
    val postTextQuaternary: Int = context.getCustomThemeFromContext().getColor("post_text")
    private val postTextQuinary: Int = context.getCustomThemeFromContext().getColor("post_text")
    val postTextSenary: Int = context.getCustomThemeFromContext().getColor("post_text")
    val postBackgroundTertiary: Int = context.getCustomThemeFromContext().getColor("post_background")
    val postTintQuaternary: Int = context.getCustomThemeFromContext().getColor("post_tint")
    val postBackgroundQuaternary: Int = context.getCustomThemeFromContext().getColor("post_background")
}
