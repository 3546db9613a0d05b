/*
 * Defines the presenter contract: render an entity, reset, and expose purchase and open-URL
 * events. It also provides a factory that builds the real presenter for a fragment. The factory
 * obtains two fragment-scoped view models and wraps them in multi-tier and single-tier containers
 * on the fragment's root view. It subscribes both containers to the view lifecycle and returns
 * them combined in a CompositePaywallPresenter.
 */
package paywall.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import billing5.Paywall
import uk.co.valroro.feature.paywall.ui.MultiTierPaywallContainer
import uk.co.valroro.feature.paywall.ui.SingleTierPaywallContainer
import paywall.ui.PlanListViewModel as SingleTierViewModel

interface PaywallPresenter {
    sealed class PaywallEvent {
        data class PurchaseEvent(val plan: Paywall.Plan) : PaywallEvent()
        data class OpenUrlEvent(val url: String) : PaywallEvent()
    }

    fun render(paywallEntity: PaywallUIEntity)

    fun reset()

    val events: LiveData<PaywallEvent>

    companion object FACTORY {
        // requireView and requireActivity throw if the fragment has no view or activity yet, so
        // this must run after the view is created.
        fun create(fragment: Fragment): PaywallPresenter {
            val container = fragment.requireView()
            val application = fragment.requireActivity().application

            // viewModels is lazy. Reading value here creates the view model through the given
            // factory on first access and reuses the stored one afterwards.
            val multiTierPaywall = fragment.viewModels<PaywallEventStore> { createViewModelFactory { PaywallEventStore() } }
                    .multiTierViewModel()
                    .let { MultiTierPaywallContainer(container, PeriodFormatter(application), PlanCardItem.Factory(), it) }
                    .also { fragment.viewLifecycleOwner.lifecycle.addObserver(it) }

            val singleTierPaywall = fragment.viewModels<SingleTierViewModel> { createViewModelFactory { SingleTierViewModel(PlanListItem.PlanListItemFactory(application)) } }
                    .singleTierPaywallContainer()
                    .let { SingleTierPaywallContainer(container, it) }
                    .also { fragment.viewLifecycleOwner.lifecycle.addObserver(it) }

            return CompositePaywallPresenter(singleTierPaywall, multiTierPaywall)
        }

        // Forces the lazy value immediately rather than leaving it deferred.
        private fun Lazy<PaywallEventStore>.multiTierViewModel() = value

        private fun Lazy<SingleTierViewModel>.singleTierPaywallContainer() = value
    }
}
