/*
 * Holds one plan row's styled title and subtitle, its checked flag and the plan itself. The
 * factory builds unchecked items from a plan. It picks yearly or monthly strings by whether the
 * period has at least one whole year, and styles the text with spans. The span colors come from
 * the theme, resolved through the application context.
 */
package paywall.ui

import android.app.Application
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import uk.co.valroro.odins.R.string as StringRes
import billing5.Paywall.Plan
import ui.theme.ThemeColor

internal data class PlanListItem(
    val title: CharSequence,
    val subtitle: CharSequence,
    val isChecked: Boolean,
    val plan: Plan
) {
    internal class PlanListItemFactory(private val application: Application) {
        fun create(plan: Plan) =
            PlanListItem(
                title = buildTitle(plan),
                subtitle = buildSubtitle(plan),
                isChecked = false,
                plan = plan
            )

        fun buildSubtitle(it: Plan): CharSequence {
            // Only the years field is tested, so a period held purely as months falls to the
            // monthly label.
            val subtitleRes =
                if (it.subscriptionPeriod.years >= 1) StringRes.perYearLabel else StringRes.perMonthLabel

            // The price is bold, 18sp and in the text color; after a space the period label is
            // 14sp in the detail color.
            return SpannableStringBuilder().apply {
                val boldSpanStart = length
                val boldSpan = StyleSpan(Typeface.BOLD)

                // Every start offset is the length before the next append, so each span covers
                // exactly the text appended after it.
                val sizeSpanStart = length
                val sizeSpan = AbsoluteSizeSpan(18.sp().toInt())

                val priceColorSpanStart = length
                val priceColorSpan =
                    ForegroundColorSpan(ThemeColor.POST_TEXT.colorInt(application))

                append(it.price)
                setSpan(
                    priceColorSpan,
                    priceColorSpanStart,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    sizeSpan,
                    sizeSpanStart,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    boldSpan,
                    boldSpanStart,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // The space sits between the two span groups and is styled by neither.
                append(" ")

                val periodSizeSpanStart = length
                val periodSizeSpan = AbsoluteSizeSpan(14.sp().toInt())

                val periodColorSpanStart = length
                val periodColorSpan =
                    ForegroundColorSpan(ThemeColor.POST_DETAIL.colorInt(application))

                append(application.resources.getString(subtitleRes))
                setSpan(
                    periodColorSpan,
                    periodColorSpanStart,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    periodSizeSpan,
                    periodSizeSpanStart,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }

        /**
         * The whole title string is bold at 16sp, with no color span, so it keeps the TextView's
         * own color.
         */
        fun buildTitle(plan: Plan): CharSequence {
            val titleRes =
                if (plan.subscriptionPeriod.years >= 1) StringRes.yearTitle else StringRes.monthTitle

            return SpannableStringBuilder().apply {
                val boldSpanStart = length
                val boldSpan = StyleSpan(Typeface.BOLD)

                val sizeSpanStart = length
                val sizeSpan = AbsoluteSizeSpan(16.sp().toInt())

                append(application.resources.getString(titleRes))
                setSpan(sizeSpan, sizeSpanStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(boldSpan, boldSpanStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
