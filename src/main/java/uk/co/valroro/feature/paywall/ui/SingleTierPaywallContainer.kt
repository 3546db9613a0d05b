/*
 * Shows the single-tier plan list inside a paywall and turns a buy tap into a purchase event.
 * Setup happens only when the lifecycle owner reaches ON_CREATE: views are bound, the plan adapter
 * is built and attached, the buy listener is set and the view model's items are observed. After
 * that, render shows the container and asks the view model to load plans, and reset hides it. Both
 * touch lateinit views, so they need ON_CREATE to have run first. Purchase events go into a
 * single-event LiveData that is exposed read-only as events.
 */
package uk.co.valroro.feature.paywall.ui

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events2.SingleLiveEvent as EventLiveData
import paywall.ui.PaywallPresenter
import paywall.ui.PaywallUIEntity
import paywall.ui.PlanListViewModel as PaywallViewModel
import paywall.ui.PlanListAdapter
import paywall.ui.PlanListItem
import paywall.ui.getSupportEmailText
import paywall.ui.registerAdapterObserver
import paywallmodule.R

internal class SingleTierPaywallContainer(
    private val view: View,
    private val viewModel: PaywallViewModel
) : PaywallPresenter, LifecycleEventObserver {

    private val state = EventLiveData<PaywallPresenter.PaywallEvent>()

    /**
     * Reading containerView before bindViews has run throws, because the property is lateinit.
     */
    override fun reset() {
        containerView.visibility = GONE
    }

    override fun render(paywall: PaywallUIEntity) {
        containerView.visibility = VISIBLE
        viewModel.loadPlans(paywall)
    }

    private lateinit var containerView: View
    private lateinit var recyclerview: RecyclerView
    private lateinit var planCardAdapter: PlanListAdapter
    private lateinit var emptyText: TextView
    private lateinit var buy: TextView

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_CREATE) return
        // Views must be bound first, because the layout manager, the buy listener and the adapter
        // observer all use them.
        bindViews()

        planCardAdapter = createPlanAdapter()
        recyclerview.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        recyclerview.adapter = planCardAdapter

        buy.setOnClickListener(::onBuyClicked)

        // Passing the lifecycle owner makes LiveData stop delivering updates once that owner is
        // destroyed.
        viewModel.items.observe(source, ::onPlansChanged)
    }

    fun createPlanAdapter(): PlanListAdapter {
        // A click on any row only asks the view model to toggle the selection, and the adapter
        // itself keeps no selection state.
        val planListAdapter = PlanListAdapter { viewModel.toggleSelection() }
        // The observer runs on each adapter data change. With 3 items the list and buy button show
        // and emptyText hides; with 0 items that flips and emptyText shows the support email text.
        planListAdapter.registerAdapterObserver {
            val itemCount = planListAdapter.itemCount
            if (itemCount >= 1) {
                recyclerview.visibility = VISIBLE
                buy.visibility = VISIBLE
            } else {
                recyclerview.visibility = GONE
                buy.visibility = GONE
            }
            emptyText.visibility = if (planListAdapter.itemCount == 0) VISIBLE else GONE
            emptyText.text = emptyText.context.getSupportEmailText()
        }
        return planListAdapter
    }

    fun bindViews() {
        containerView = view.findViewById(R.id.singleTier)
        emptyText = view.findViewById(R.id.emptyText)
        recyclerview = view.findViewById(R.id.singleTierView)
        buy = view.findViewById(R.id.buySingleTier)
    }

    private fun onBuyClicked(view: View) {
        // Nothing is posted when no plan is selected.
        viewModel.selectedPlan()?.let { state.post(PaywallPresenter.PaywallEvent.PurchaseEvent(it.plan)) }
    }

    private fun onPlansChanged(plans: List<PlanListItem>) {
        // The button label is refreshed from the view model before each new list is submitted.
        buy.text = viewModel.buyButtonText
        planCardAdapter.submitList(plans)
    }

    override val events: LiveData<PaywallPresenter.PaywallEvent> get() = state
}
