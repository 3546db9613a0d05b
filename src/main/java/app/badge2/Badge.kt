/*
 * Appends badges to a TextView's existing text, each as a space followed by its name covered by a
 * BadgeSpan sized from the converted size and padding. Icon badges get a plain span first, and the
 * loader callback later rebuilds the text with an icon span over the same range. Each call appends
 * again, so calling it twice on the same text shows the badges twice.
 */
package app.badge2

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue
import android.widget.TextView
import app.glide.ImageLoader2
import ui.theme.ThemeColor

fun TextView.applyBadges(badges: List<Badge2>, size: Float, padding: Float) {
	// The tint colour fills each badge background, and the background colour becomes the badge
	// text colour.
	val tintColor = ThemeColor.POST_TINT.colorInt(context)
	val textColor = ThemeColor.POST_BACKGROUND.colorInt(context)
    val iconSize =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            size, context.resources.displayMetrics
        )
	// The same size value is converted as sp for text and as dip for the icon, so only the text
	// follows the user's font scale.
	val textSize =
	    TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_SP,
		size,
		context.resources.displayMetrics
	    )
    val paddingPx =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            padding,
            context.resources.displayMetrics
        )

    badges.forEach {
        val iconUrl = it.iconUrl
        // A null or blank name becomes one space so the span still covers a character; BadgeSpan
        // then draws only the background and icon.
        val name = it.name.let { s ->
            if (s.isNullOrBlank())
                " "
            else
                s
        }
        if (iconUrl != null) {
            // A plain span is added right away to hold the badge's place; the callback swaps in the
            // icon span only if that plain span is still in the text the view shows then.
            val placeholder =
                BadgeSpan(
                    iconSize,
                    textSize,
                    tintColor,
                    paddingPx,
                    textColor
                )
            val p = SpannableStringBuilder(text).append(" ")
            val pStart = p.length
            p.append(name)
            p.setSpan(placeholder, pStart, p.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = p
            ImageLoader2.loadPicture(iconUrl, context, textColor) { drawable ->
                val spanString = text as? Spanned ?: return@loadPicture
                val start = spanString.getSpanStart(placeholder)
                if (start < 0) return@loadPicture
                val end = spanString.getSpanEnd(placeholder)

                val span =
                    BadgeSpan(
                        iconSize,
                        textSize,
                        tintColor,
                        paddingPx,
                        textColor,
                        drawable
                    )
                // The copy keeps the placeholder span, so it is removed before the icon span is
                // set, leaving one replacement span on the range.
                val b = SpannableStringBuilder(spanString)
                b.removeSpan(placeholder)
                b.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                text = b
            }
        } else {
	    val b = SpannableStringBuilder(text).append(" ")
	    val span =
		BadgeSpan(
		    iconSize,
		    textSize,
		    tintColor,
		    paddingPx,
		    textColor
		)
            // Example: text "Anna" plus " " has length 5, so the name "Mod" is spanned from 5 to
            // 8.
            val start = b.length
            b.append(name)
            b.setSpan(span, start, b.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            text = b
        }
    }
}
