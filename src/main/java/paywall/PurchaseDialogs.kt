package paywall

import dagger.hilt.android.AndroidEntryPoint

/**
 * The paywall's dialogs that are entry points of their own.
 */
internal class PurchaseDialogs {

    /**
     * The purchase progress dialog that the paywall shows once the store reports the purchase,
     * injected with the paywall's view model.
     */
    @AndroidEntryPoint
    internal class PurchaseSuccessDialogFragment : PurchaseSuccessDialogFragmentBase()
}
