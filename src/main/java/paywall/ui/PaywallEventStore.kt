package paywall.ui

import androidx.lifecycle.ViewModel

/**
 * Holds a page index set from the paywall entity until a consumer takes it, so each value is
 * delivered once.
 */
class PaywallEventStore : ViewModel() {
    internal var pageId: Int? = null

    // Returns the pending page id once and clears it.
    fun takePageId(): Int? {
        val temp = pageId
        pageId = null
        return temp
    }

    fun setPaywallEntity(paywallUIEntity: PaywallUIEntity) {
        pageId = paywallUIEntity.indexOfRequiredPlan()
    }
}
