/*
 * Drives a multi-tier paywall: a segmented tier selector above a paged list of plan cards, plus an
 * empty-state text. Views and the card adapter are created when the observed lifecycle reaches
 * ON_CREATE, which has to happen before render or reset. render shows the container, hands the
 * entity to the shared PaywallEventStore and rebuilds one tier button per period together with its
 * cards. Switching tiers swaps the adapter list, and card clicks come back as one-shot
 * PaywallEvents through events.
 */
package uk.co.valroro.feature.paywall.ui

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.core.text.bold
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.viewpager2.widget.ViewPager2
import app.events2.SingleLiveEvent
import app.injection.R
import me.relex.circleindicator.CircleIndicator3
import paywall.ui.PaywallEventStore
import paywall.ui.PaywallPresenter
import paywall.ui.PaywallPresenter.PaywallEvent
import paywall.ui.PaywallUIEntity
import paywall.ui.PeriodFormatter
import paywall.ui.PlanCardItem
import paywall.ui.PlanListAdapter2
import paywall.ui.bindIndicator
import paywall.ui.configurePager
import paywall.ui.createRadioButton
import paywall.ui.getSupportEmailText
import paywall.ui.periodToInt
import paywall.ui.registerAdapterObserver

internal class MultiTierPaywallContainer(
    private val view: View,
    private val periodStringFactory: PeriodFormatter,
    private val planCardMapper: PlanCardItem.Factory,
    private val planCardItemViewModel: PaywallEventStore,
) : PaywallPresenter, LifecycleEventObserver {

    /**
     * All view fields and the adapter are assigned only on ON_CREATE; calling render or reset
     * before that hits uninitialized lateinit properties.
     */
    private lateinit var containerView: View
    private lateinit var emptyText: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var dotsIndicator: CircleIndicator3
    private lateinit var tierGroup: SegmentedViewGroup
    private lateinit var planCardAdapter: PlanListAdapter2

    /**
     * Card click callbacks post into this SingleLiveEvent, and events exposes it read-only as
     * LiveData.
     */
    private val paywallEvents: SingleLiveEvent<PaywallEvent> = SingleLiveEvent()

    override val events: LiveData<PaywallEvent>
        get() = paywallEvents

    override fun render(paywallEntity: PaywallUIEntity) {
        containerView.visibility = View.VISIBLE
        // The entity is handed to the event store before any cards are built.
        planCardItemViewModel.setPaywallEntity(paywallEntity)
        showPlans(paywallEntity)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            // findViews runs first because the following lines use viewPager and dotsIndicator.
            findViews()
            planCardAdapter = createPlanAdapter()
            viewPager.adapter = planCardAdapter
            dotsIndicator.bindIndicator(viewPager, planCardAdapter)
            viewPager.configurePager()
        }
    }

    override fun reset() {
        containerView.visibility = View.GONE
    }

    private fun showPlans(paywallEntity: PaywallUIEntity) {
        val periodPlans = paywallEntity.periodPlans
        // The selector is hidden when there is a single period, so its cards show without tier
        // buttons.
        tierGroup.isVisible = periodPlans.size > 1 && paywallEntity.allPlans().isNotEmpty()
        // Tiers are built only when both periodPlans and allPlans are non-empty; otherwise the
        // cleared list leaves itemCount at zero, the case in which the observer shows the empty
        // text.
        if (periodPlans.isNotEmpty() && paywallEntity.allPlans().isNotEmpty()) {
            populateTiers(paywallEntity, planCardAdapter)
        } else {
            planCardAdapter.submitList(emptyList())
        }
    }

    private fun createPlanAdapter(): PlanListAdapter2 = PlanListAdapter2(
        periodStringFactory = periodStringFactory,
        onManageSubscriptionClick = { url -> paywallEvents.post(PaywallEvent.OpenUrlEvent(url)) },
        onBuySubscriptionClick = { plan -> paywallEvents.post(PaywallEvent.PurchaseEvent(plan)) }
    ).apply {
        registerAdapterObserver {
            // Exactly one of the pager and the empty text is visible, chosen by whether the
            // adapter holds any cards.
            viewPager.visibility = if (itemCount >= 1) View.VISIBLE else View.GONE
            emptyText.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
            emptyText.text = emptyText.context.getSupportEmailText()
        }
    }

    private fun populateTiers(
        paywallEntity: PaywallUIEntity,
        adapter: PlanListAdapter2
    ) {
        val periodPlans = paywallEntity.periodPlans
        // Old buttons are removed so that repeated render calls don't stack duplicate tiers.
        tierGroup.removeAllViews()
        val tierPlans = periodPlans.map { (period, plans) ->
            val periodInt = period.periodToInt()
            tierGroup.createRadioButton().also { button ->
                button.id = periodInt
                button.text = SpannableStringBuilder().bold {
                    append(periodStringFactory.formatShortPeriod(period))
                }
            }.also { button ->
                tierGroup.addView(button)
            }
            // Each period's int is both its button id and the key to its mapped cards; periods
            // that map to the same int share an id, and toMap keeps only the last list.
            periodInt to plans.map {
                planCardMapper.create(
                    plan = it,
                    requiredSubscriptions = paywallEntity.requiredSubscriptions
                )
            }
        }.toMap()

        // The listener is detached while the selection is restored, so the check calls below never
        // submit cards through it.
        tierGroup.setOnCheckedChangeListenerDelegate(null)

        val checkedRadioButtonId = tierGroup.checkedRadioButtonId
        // With tiers keyed 1 and 12 and nothing checked yet, checkedId becomes 1 and its cards are
        // shown; if 12 was already checked it is kept. A kept id that is missing from the new
        // tiers finds no items, so the adapter keeps its previous list.
        val checkedId = checkedRadioButtonId.let {
            if (it == View.NO_ID) {
                tierPlans.keys.firstOrNull() ?: it
            } else {
                it
            }
        }
        val items = tierPlans[checkedId]
        if (items != null) {
            adapter.submitCards(items)
        }
        if (checkedRadioButtonId != View.NO_ID) {
            tierGroup.check(0)
        }
        tierGroup.check(checkedId)

        // Later user selections look up cards by button id; an id with no cards is ignored.
        tierGroup.setOnCheckedChangeListenerDelegate { _, checkedId ->
            tierPlans[checkedId]?.also { adapter.submitCards(it) }
        }
    }

    private fun PlanListAdapter2.submitCards(items: List<PlanCardItem>) {
        submitList(items)
        // The page id is applied only after submitList; a null id leaves the pager on its current
        // page.
        planCardItemViewModel.takePageId()?.let { pageId ->
            viewPager.setCurrentItem(pageId, false)
        }
    }

    private fun findViews() {
        containerView = view.findViewById(R.id.multiTier)
        emptyText = view.findViewById(R.id.emptyText)
        viewPager = view.findViewById(R.id.multiTierView)
        dotsIndicator = view.findViewById(R.id.dotsIndicator)
        tierGroup = view.findViewById(R.id.tierGroup)
    }

    companion object {
        private const val MAX_TIERS = 3
    }
}
