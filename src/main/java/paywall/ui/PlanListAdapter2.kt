/*
 * Shows paywall plans as a RecyclerView list of cards, one per PlanCardItem. The adapter inflates
 * item_plan_card and hands its formatter and two click callbacks to each holder. Each holder looks
 * up its views once and sets the buy and manage listeners once in init. On every bind it stores
 * the item, then refreshes title, price, description, buttons, features, icon, tint and badges
 * from it. The listeners read the stored item when tapped, so a recycled holder always acts on the
 * plan it currently shows.
 */
package paywall.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader2
import billing5.Paywall
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import paywall.R
import ui.theme.ThemeColor

/**
 * List changes are diffed with the callback from PaywallItemDiffCallback.createAdapter(). The
 * three constructor arguments are passed unchanged to every holder this adapter creates.
 */
class PlanListAdapter2(
    private val periodStringFactory: PeriodFormatter,
    private val onManageSubscriptionClick: (url: String) -> Unit,
    private val onBuySubscriptionClick: (plan: Paywall.Plan) -> Unit
) : androidx.recyclerview.widget.ListAdapter<PlanCardItem, PlanListAdapter2.PlanViewHolder>(
    PaywallItemDiffCallback.createAdapter()
) {

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_plan_card, parent, false)
        return PlanViewHolder(rootView, periodStringFactory, onManageSubscriptionClick, onBuySubscriptionClick)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    class PlanViewHolder(
        private val rootView: View,
        private val periodStringFactory: PeriodFormatter,
        onManageSubscriptionClick: (url: String) -> Unit,
        onBuySubscriptionClick: (plan: Paywall.Plan) -> Unit
    ) : RecyclerView.ViewHolder(rootView) {

        private val iconCard: MaterialCardView? = rootView.findViewById(R.id.plan_icon_card)
        private val recommendedBadge: MaterialCardView? = rootView.findViewById(R.id.recommended_badge)
        private val standardBadge: TextView? = rootView.findViewById(R.id.standard_badge)

        // Content views
        private val nameView: TextView? = rootView.findViewById(R.id.plan_name)
        private val descriptionView: TextView? = rootView.findViewById(R.id.plan_description)
        private val priceView: TextView? = rootView.findViewById(R.id.plan_price)
        private val iconView: ImageView? = rootView.findViewById(R.id.plan_icon)
        private val featuresWebView: WebView? = rootView.findViewById(R.id.plan_features)

        // Button views
        private val buyButton: Button? = rootView.findViewById(R.id.buy_button)
        private val currentPlanLabel: Button? = rootView.findViewById(R.id.current_plan_label)
        private val manageButton: Button? = rootView.findViewById(R.id.manage_button)

        // Data
        private var boundItem: PlanCardItem? = null

        /**
         * Both listeners read boundItem at tap time. A tap before the first bind does nothing, and
         * a tap after rebinding uses the new plan.
         */
        init {
            buyButton?.setOnClickListener {
                boundItem?.plan?.let { plan ->
                    onBuySubscriptionClick(plan)
                }
            }
            // Fires only when the bound plan has a non-null URL. The button's visibility follows
            // hasManageSubscription, which also requires a purchased plan and a non-blank URL.
            manageButton?.setOnClickListener {
                boundItem?.plan?.manageSubscriptionUrl?.let(onManageSubscriptionClick)
            }
            // The badge shape does not depend on the plan, so it is applied once per holder rather
            // than on each bind.
            applyCardShape()
        }

        fun bind(planCardItem: PlanCardItem) {
            // Stored before the updates so the click listeners see the item now on screen.
            boundItem = planCardItem
            val plan = planCardItem.plan

            updateTitle(plan)
            updatePrice(plan)
            updateDescription(plan)
            updateButtons(planCardItem)
            updateFeatures(plan)
            updateIcon(plan)
            updateCardTint(plan)
            updateBadges(planCardItem)
        }

        /**
         * Recomputed on every bind because a recycled card can switch between purchased and
         * unpurchased plans.
         */
        private fun updateCardTint(plan: Paywall.Plan) {
            iconCard?.let { card ->
                val postBackgroundColor = ThemeColor.POST_TINT.colorInt(rootView.context)
                val isPurchased = plan.isPurchased
                card.applyStrokeStyle(postBackgroundColor, isPurchased, 1)
            }
        }

        private fun updateFeatures(plan: Paywall.Plan) {
            val base64 = plan.descriptionBase64
            // Shown only for a non-null, non-blank base64 string. A blank string is still passed
            // to loadHtml but the view stays hidden.
            featuresWebView?.visibility = if (base64 != null && !base64.isBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            base64?.let { featuresWebView?.loadHtml(it) }
        }

        private fun updateIcon(plan: Paywall.Plan) {
            iconView?.let { imageView ->
                val imageUrl = plan.iconUrl

                when {
                    // Hidden when either the icon URL or the title is null or blank, e.g. a plan
                    // with an icon but no title shows no icon.
                    imageUrl.isNullOrBlank() || plan.title.isNullOrBlank() -> {
                        imageView.visibility = View.GONE
                    }

                    else -> {
                        // When both are present, the load callbacks decide visibility: success
                        // shows the icon and an error hides it. The icon is tinted with the
                        // theme's post text color.
                        ImageLoader2.loadIcon(
                            imageUrl = imageUrl,
                            context = imageView.context,
                            colorFilterInt = getGraphicsColor(),
                            imageView = imageView,
                            onSuccess = { imageView.visibility = View.VISIBLE },
                            onError = { imageView.visibility = View.GONE }
                        )
                    }
                }
            }
        }

        private fun getGraphicsColor(): Int {
            return ThemeColor.POST_TEXT.colorInt(rootView.context)
        }

        private fun updateBadges(planCardItem: PlanCardItem) {
            // null (no requirements, or a purchased plan) hides both badges. true shows only the
            // recommended badge, and false shows only the standard one.
            when (planCardItem.isIncluded) {
                null -> {
                    standardBadge?.visibility = View.GONE
                    recommendedBadge?.visibility = View.GONE
                }

                true -> {
                    standardBadge?.visibility = View.GONE
                    recommendedBadge?.visibility = View.VISIBLE
                }

                false -> {
                    standardBadge?.visibility = View.VISIBLE
                    recommendedBadge?.visibility = View.GONE
                }
            }
        }

        private fun updatePrice(plan: Paywall.Plan) {
            priceView?.let {
                // The price view shows the formatted subscription period, while plan.price goes to
                // the description view.
                val priceText = periodStringFactory.formatPeriod(plan.subscriptionPeriod)
                it.text = priceText
            }
        }

        private fun updateDescription(plan: Paywall.Plan) {
            // Hidden when the price string is blank, though its text is set either way.
            descriptionView?.visibility = if (plan.price.isBlank().not()) View.VISIBLE else View.GONE
            descriptionView?.text = plan.price
        }

        private fun updateTitle(plan: Paywall.Plan) {
            // Hidden for a null or blank title. The text is still assigned, so the hidden view
            // holds the current value.
            nameView?.visibility = if (plan.title.isNullOrBlank().not()) View.VISIBLE else View.GONE
            nameView?.text = plan.title
        }

        private fun updateButtons(planCardItem: PlanCardItem) {
            val plan = planCardItem.plan

            // The buy button and the current-plan label are exclusive: isPurchased shows exactly
            // one of them.
            buyButton?.visibility = if (plan.isPurchased.not()) View.VISIBLE else View.GONE
            buyButton?.text = plan.cta
            // Disabled only when the flag is false. null keeps it enabled, e.g. with required
            // {"pro"} the "basic" card shows a disabled buy button.
            buyButton?.isEnabled = planCardItem.isIncluded ?: true

            currentPlanLabel?.visibility = if (plan.isPurchased) View.VISIBLE else View.GONE
            // Visible only for a purchased plan with a non-blank manage URL.
            manageButton?.visibility = if (planCardItem.hasManageSubscription().not()) View.GONE else View.VISIBLE
        }

        private fun applyCardShape() {
            // The top corners are rounded to the size given by 5.dp(), and the bottom corners are
            // squared to 0.
            recommendedBadge!!.apply {
                shapeAppearanceModel = shapeAppearanceModel
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, 5.dp())
                    .setTopRightCorner(CornerFamily.ROUNDED, 5.dp())
                    .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                    .setBottomRightCornerSize(0f)
                    .build()
            }
        }
    }
}
