package billing5

import android.app.Activity
import be.m_2

interface PurchaseLauncher {
    /**
     * plan may be null; the result emits the PurchasedItem when the purchase goes through.
     */
    fun launchPurchase(activity: Activity, plan: Paywall.Plan?): m_2<PurchasedItem>
}
