/*
 * Sends each paywall entity to one of two presenters: the single-tier one when the entity reports
 * a single tier, and the multi-tier one otherwise. Events from both presenters are merged into one
 * stream. It remembers which presenter rendered last, starting with the single-tier one, and
 * resets that presenter when rendering moves to the other.
 */
package paywall.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CompositePaywallPresenter(
        private val singleTier: PaywallPresenter,
        private val multiTier: PaywallPresenter
) : PaywallPresenter {
    override val events: LiveData<PaywallPresenter.PaywallEvent>

    private var current: PaywallPresenter = singleTier

    init {
        events = MediatorLiveData<PaywallPresenter.PaywallEvent>()
            .apply {
                // Events from either source are re-emitted through setValue. A MediatorLiveData
                // only observes its sources while it is active itself.
                val forward: (PaywallPresenter.PaywallEvent) -> Unit = this::setValue
                addSource(singleTier.events, forward)
                addSource(multiTier.events, forward)
            }
    }

    override fun render(paywallEntity: PaywallUIEntity) {
        val next = when {
            paywallEntity.isSingleTier -> singleTier
            else -> multiTier
        }

        when {
            current == next -> current.render(paywallEntity)
            else -> {
                // On a switch, the outgoing presenter is reset before the incoming one renders.
                current.reset()
                next.render(paywallEntity)
                current = next              // promote current
            }
        }
    }

    override fun reset() {
        // Only the last-used presenter is reset; the other was reset on the last switch or has
        // never rendered.
        current.reset()
    }
}
