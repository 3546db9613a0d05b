package uk.co.valroro.feature.settings.account.ui

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import androidx.core.text.HtmlCompat
import billing5.Free
import billing5.NotPurchased
import billing5.Paywall
import billing5.PurchasedOnAndroid
import billing5.PurchasedOnWeb
import app.account.dialogs.DeleteAccountPage
import app.account.dialogs.DeleteAccountPage.DeleteContentInstructions
import app.account.dialogs.DeleteAccountPage.SubscriptionInstructions
import app.account.dialogs.getSupportEmail
import uk.co.valroro.odins.R.string as MessageIds
import ui.theme.ThemeColor
import kotlin.math.roundToInt

/**
 * Page factory.
 *
 * Encapsulates the construction of the content page, based on:
 * - Content
 * - Business logic
 * - Purchased plans
 */
internal class DeleteAccountPageFactory(
        private val context: Context,
        private val appName: CharSequence?,
) {
    /**
     * The secondary constructor passes getSupportEmail(app) into the appName slot, so the
     * disclaimer text is formatted with that value.
     */
    constructor(app: Application) : this(app, app.getSupportEmail())

    companion object {
        private const val TextSizeLarge: Int = 16
        private const val TextSizeSmall: Int = 14
    }

    /**
     * Only the first plan with isPurchased set decides the page; any later purchased plans are
     * ignored. With no purchased plan, deletion is allowed and no subscription block is shown.
     */
    fun createPage(paywall: Paywall): DeleteAccountPage {
        //=========================================================================================
        //
        // PaywallResponseDto > List<Plan> > Plan
        //
        // Let's select the first purchase since it is possible that there may be more than one.
        //
        val purchasedPlan = paywall.plans.firstOrNull { it.isPurchased }

        //=========================================================================================
        //
        // DeleteContentInstructions
        //
        val deleteContentInstructions = DeleteContentInstructions(
                createDetailBlock(),
                createHeadingBlock()
        )

        //=========================================================================================
        //
        // So there is no purchased plan.
        //
        if (purchasedPlan == null) return DeleteAccountPage(
                subscriptionInstructions = null,
                deleteContentInstructions = deleteContentInstructions,
                showCtaSection = true
        )

        //=========================================================================================
        //
        // DeleteAccountPage
        //
        // We pass the selected purchased plan and the block at the bottom with all the
        // extra information.
        //
        return when (val purchaseState = purchasedPlan.purchaseState) {
            // A free plan still shows its instructions and disclaimer, but gets no manage link,
            // and deletion stays allowed.
            Free -> {
                // In this case a FREE plan has been selected.
                DeleteAccountPage(
                        subscriptionInstructions = SubscriptionInstructions(
                                header = createInstructions(purchasedPlan),
                                footer = createDisclaimer(),
                                cancelCta = null, // None in this scenario.
                        ),
                        deleteContentInstructions = deleteContentInstructions,
                        showCtaSection = true
                )
            }
            is PurchasedOnWeb -> {
                // In this purchase we will show the instruction to manually cancel
                // if the purchase is not cancelled.
                when (purchaseState.cancelled) {
                    true -> {
                        // In this case, the subscription has been cancelled.
                        // This means, we can delete the account right away.
                        DeleteAccountPage(
                                subscriptionInstructions = null,
                                deleteContentInstructions = deleteContentInstructions,
                                showCtaSection = true
                        )
                    }
                    // This is the only branch that blocks deletion, and it also leaves out the
                    // delete-content block.
                    false -> {
                        // The purchase was made on WEB and can be managed from there.
                        DeleteAccountPage(
                                subscriptionInstructions = SubscriptionInstructions(
                                        header = createInstructions(purchasedPlan),
                                        footer = createDisclaimer(),
                                        cancelCta = null,
                                ),
                                deleteContentInstructions = null,
                                showCtaSection = false // For this reason we CAN'T delete the account.
                        )
                    }
                }
            }
            is PurchasedOnAndroid -> {
                // In this purchase we will show the instruction to manually cancel
                // if the purchase is not cancelled.
                when (purchaseState.cancelled) {
                    true -> {
                        // In this case, the subscription has been cancelled.
                        // This means, we can delete the account right away.
                        DeleteAccountPage(
                                subscriptionInstructions = null,
                                deleteContentInstructions = deleteContentInstructions,
                                showCtaSection = true
                        )
                    }
                    // An active Android purchase still allows deletion, and the page adds a
                    // tappable link to the plan's manageSubscriptionUrl.
                    false -> {
                        // The purchase was made on Android.
                        // Hence we have a CTA with a link to manage the subscription.
                        DeleteAccountPage(
                                subscriptionInstructions = SubscriptionInstructions(
                                        header = createInstructions(purchasedPlan),
                                        cancelCta = createCta(purchasedPlan),
                                        footer = createDisclaimer(),
                                ),
                                deleteContentInstructions = deleteContentInstructions,
                                showCtaSection = true // For this reason we CAN delete the account.
                        )
                    }
                }
            }
            // showCtaSection is not passed here, so this state takes the DeleteAccountPage
            // default.
            NotPurchased -> {
                DeleteAccountPage(
                        subscriptionInstructions = null,
                        deleteContentInstructions = deleteContentInstructions
                )
            }
        }
    }

    private fun createCta(plan: Paywall.Plan): CharSequence {
        //=========================================================================================
        //
        // SpannableStringBuilder()
        //
        val spannableStringBuilder = SpannableStringBuilder()

        //=========================================================================================
        //
        // ForegroundColorSpan [color="POST_TINT"]
        //
        val foregroundColorSpan = ForegroundColorSpan(
                ThemeColor.POST_TINT.colorInt(context)
        )
        // The builder is still empty, so both spans start at 0 and cover the same appended text.
        val start1 = spannableStringBuilder.length

        //=========================================================================================
        //
        // URLSpan("{url}")
        //
        val linkUrl = plan.manageSubscriptionUrl
        val urlSpan = object : URLSpan(linkUrl) {
            override fun updateDrawState(textPaint: TextPaint) {
                // super applies the usual link colour and underline; the underline is then
                // switched off so that only the colour span shows.
                super.updateDrawState(textPaint)
                // This removes the link UNDERLINE from the span of text.
                textPaint.isUnderlineText = false
            }
        }
        val linkStart = spannableStringBuilder.length
        spannableStringBuilder.apply {
            append(
                    context.getString(MessageIds.manageSubscription)
            )
            setSpan(
                    urlSpan,
                    linkStart,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // This colour span is set after the URL span, so it covers the same range and gives
            // the link its theme tint.
            setSpan(
                    foregroundColorSpan,
                    start1,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannableStringBuilder
    }

    private fun createDisclaimer(): CharSequence {
        return HtmlCompat.fromHtml(
                context.getString(
                        MessageIds.disclaimer,
                        appName
                ),
                HtmlCompat.FROM_HTML_MODE_COMPACT
        )
    }

    private fun createHeadingBlock(): CharSequence {
        // The spans are set only after the text is appended, so that length marks the end of each
        // range. SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start take the style, while
        // text appended after it does not.
        val heading1SpannableStringBuilder = SpannableStringBuilder().apply {
            val sizeSpan: AbsoluteSizeSpan = createLargeSizeSpan()
            val spanStart = length
            //
            // HEADING CONTENT
            //
            append(
                    context.getString(MessageIds.headingTitle)
            )
            //
            // HEADING STYLE
            //
            setSpan(
                    sizeSpan,
                    spanStart,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // The newline goes in before the small span starts, so it keeps neither size. The result
        // is a large title line followed by smaller body text.
        return heading1SpannableStringBuilder.append("\n").apply {
            val sizeSpan: AbsoluteSizeSpan = createSmallSizeSpan()
            val spanStart = length
            //
            // LONGER CONTENT
            //
            append(
                    context.getString(MessageIds.headingText)
            )
            //
            // LONGER STYLE
            //
            setSpan(
                    sizeSpan,
                    spanStart,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun createDetailBlock(): CharSequence {
        val heading1SpannableStringBuilder = SpannableStringBuilder().apply {
            val sizeSpan: AbsoluteSizeSpan = createLargeSizeSpan()
            val spanStart = length
            //
            // HEADING CONTENT
            //
            append(
                    context.getString(MessageIds.detailTitle)
            )
            //
            // HEADING STYLE
            //
            setSpan(
                    sizeSpan,
                    spanStart,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // This follows the same layout as the heading block: a large title, a plain newline, then
        // the smaller detail text.
        return heading1SpannableStringBuilder.append("\n").apply {
            val sizeSpan: AbsoluteSizeSpan = createSmallSizeSpan()
            val spanStart = length
            //
            // LONGER CONTENT
            //
            append(
                    context.getString(MessageIds.detailText)
            )
            //
            // LONGER STYLE
            //
            setSpan(
                    sizeSpan,
                    spanStart,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun createInstructions(plan: Paywall.Plan): CharSequence {
        return context.getString(
                MessageIds.instructions,
                plan.title
        )
    }

    /**
     * This uses the system display metrics and ignores any per-context font scale. For example, 16
     * sp at a scaledDensity of 2.0 gives 32 px.
     */
    private fun Int.spToPx(): Float {
        return this * Resources.getSystem().displayMetrics.scaledDensity
    }

    private fun createSmallSizeSpan(): AbsoluteSizeSpan {
        return AbsoluteSizeSpan(TextSizeSmall.spToPx().roundToInt())
    }

    private fun createLargeSizeSpan(): AbsoluteSizeSpan {
        return AbsoluteSizeSpan(TextSizeLarge.spToPx().roundToInt())
    }
}
