/*
 * Shows a purchase dialog for one archive product whose name comes from a fragment argument. On
 * attach the dialog gets a component provider, from its host activity if none was set. On start it
 * builds a SubscriptionService and waits for it to be ready. It then fetches the product off the
 * main thread and returns to the main thread to fill in the title, the description and a buy
 * button. A tap on buy starts the purchase flow, and on completion the dialog closes and tells
 * purchaseListener.
 */
package archive.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.dialogs.DialogCallbacks
import app.player.SnackbarHelper
import billing7.PurchaseListener as PurchaseCallback
import billing7.SubscriptionService
import di.ComponentProvider
import invite2.AppsFlyerPurchaseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.button.DButton
import uk.co.valroro.theme.widget.text.DTextView
import clicks.bindClick

class BuyArchiveDialogFragment : BaseArchiveDialog(), DialogCallbacks {

    /**
     * Can be assigned before attach; otherwise onAttach fills it from the activity.
     */
    lateinit var billingRepositoryFactory: ComponentProvider

    /**
     * Created again in every onStart from billingRepositoryFactory, so it is unset until the first
     * start.
     */
    lateinit var billingRepository: SubscriptionService

    /**
     * Read from the arguments on each access; without newInstance the argument is missing and this
     * throws IllegalArgumentException.
     */
    private val productName: String
        get() = requireArguments().getString("ARG_ARCHIVE_PRODUCT_NAME")
            ?: throw IllegalArgumentException("Make sure to pass ARG_ARCHIVE_PRODUCT_NAME arg")

    var purchaseListener: PurchaseListener? = null

    var archiveRepository: AppsFlyerPurchaseListener? = null

    interface PurchaseListener {
        fun onPurchaseComplete()
    }

    override fun onDestroyView() {
        billingRepository.connect()
        super.onDestroyView()
    }

    /**
     * Runs on the main thread with the first fetched product. It labels the button with the price,
     * binds the purchase click, then hides the progress bar and reveals the content.
     */
    private fun showProduct(product: IabProduct) {
        view?.findViewById<DButton>(ViewIds.buyButton)?.apply {
            text = getString(R.string.buy_iap_product, product.price)
        }
        view?.findViewById<DButton>(ViewIds.buyButton)?.let { button ->
            bindClick(button) {
                billingRepository.launchPurchaseFlow(requireActivity(), product, object : PurchaseCallback {
                    override fun onPurchaseComplete(purchase: IabPurchase?) {
                        // The dialog is dismissed before the listener is called, and purchase may
                        // be null here.
                        dismiss()
                        purchaseListener?.onPurchaseComplete()
                    }

                    override fun onPurchaseSuccess(productId: String, errorMessage: String) {
                    }

                    override fun onPurchaseError(productId: String) {
                    }
                })
            }
        }

        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(ViewIds.contentLayout)?.visibility = View.VISIBLE
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Opened without one (from the search), the dialog takes the billing of its host activity.
        if (!this::billingRepositoryFactory.isInitialized) billingRepositoryFactory = (context as uk.co.valroro.activity.BaseActionBarActivity).billingRepositoryFactory
    }

    override fun onStart() {
        super.onStart()

        billingRepository = billingRepositoryFactory.createComponent()

        // Products are fetched only once the service reports ready, and the result is handled on
        // Dispatchers.Main because it touches views.
        billingRepository.runWhenReady {
            GlobalScope.launch {
                billingRepository.fetchProducts(productName).let {
                    withContext(Dispatchers.Main) {
                        // An error shows a red snackbar; an empty product list changes nothing, so
                        // the progress bar stays visible.
                        it.fold({ err: BasicError ->
                            SnackbarHelper(activity).showRedMessage(err.errorMessage)
                        }, { iaps: List<IabProduct> ->
                            if (iaps.size > 0) {
                                // If the view is already gone when the result arrives, view? skips
                                // these updates.
                                view?.findViewById<DTextView>(ViewIds.productTitle)?.text =
                                    iaps[0].title

                                view?.findViewById<DTextView>(ViewIds.productDescription)?.text =
                                    iaps[0].description

                                showProduct(iaps[0])
                            }
                        })
                    }
                }
            }
        }
    }

    companion object {
        /**
         * newInstance("x") stores "x" under ARG_ARCHIVE_PRODUCT_NAME, which productName reads back
         * later.
         */
        fun newInstance(productName: String): BuyArchiveDialogFragment {
            val fragment = BuyArchiveDialogFragment()

            Bundle().let {
                it.putString("ARG_ARCHIVE_PRODUCT_NAME", productName)
                fragment.arguments = it
            }

            return fragment
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.archive_buy_dialog, container)
        return view
    }
}
