package billing5

import android.app.Activity
import io.reactivex.Observable as m_2

interface PurchaseLauncher {
    /**
     * The result emits the PurchasedItem when the purchase goes through.
     */
    fun launchPurchase(activity: Activity, plan: Paywall.Plan): m_2<PurchasedItem>
}
