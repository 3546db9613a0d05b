/*
 * A bottom sheet that shows a sticker pack's stickers in a four-column grid with its cover image.
 * Once billing is ready, it fetches the pack's product and offers a buy button with the price.
 * newInstance puts the pack in the arguments, and onCreateView reads it back. onStart takes the
 * billing service from the host activity before it uses it. A completed purchase dismisses the
 * sheet first and then calls purchaseListener.
 */
package app.comments6

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import app.logging2.LogHub
import billing7.PurchaseListener as PurchaseFlowListener
import billing7.SubscriptionService
import clicks.bind
import com.bumptech.glide.Glide
import di.ComponentProvider
import uk.co.valroro.odins.R.id as ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.button.DButton
import uk.co.valroro.theme.widget.text.DTextView
import androidx.recyclerview.widget.RecyclerView as NestedRecyclerView
import uk.co.valroro.widgets.sticker.pack.StickerPackData

class StickerPackDetailsDialog: BottomSheetBase() {

    private lateinit var componentProvider: ComponentProvider
    /**
     * Read in onStart. If the host is not a BaseActionBarActivity and nothing set this property
     * from outside, that access throws.
     */
    lateinit var subscriptionManager: SubscriptionService
    /**
     * Set by the caller. It is called only after a purchase completes.
     */
    var purchaseListener: PurchaseListener? = null
    private var stickerPack: StickerPackData? = null

    companion object {

        private const val ARG_STICKER_PACK = "ARG_STICKER_PACK"
        private const val TAG = "StickerPackDetailsDialogV2"

        /**
         * The pack goes in as a Parcelable argument, so the framework can restore it if it
         * recreates the fragment.
         */
        fun newInstance(
            stickerPackData: StickerPackData,
        ): StickerPackDetailsDialog {
            val bundle = Bundle().apply {
                putParcelable(ARG_STICKER_PACK, stickerPackData)
            }
            return StickerPackDetailsDialog().apply {
                arguments = bundle
            }
        }

    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws if the dialog was not created through newInstance.
        stickerPack = requireArguments().getParcelable(ARG_STICKER_PACK)
        val root = layoutInflater.inflate(R.layout.sticker_pack_detail_dialog, container)
        root.findViewById<NestedRecyclerView>(ViewIds.stickerPackRecycler).layoutManager = GridLayoutManager(context, 4)

        stickerPack?.run {
            root.findViewById<NestedRecyclerView>(ViewIds.stickerPackRecycler).adapter = StickerPackAdapter(this)
        }
        // The cover loads only when the pack, its cover sticker and the image URL are all
        // non-null.
        stickerPack?.coverSticker?.run {
            imageUrl?.run {
                Glide.with(root.context).load(this).into(root.findViewById(ViewIds.stickerPackImage) as ImageView)
            }
        }
        return root
    }

    /**
     * Each lookup goes through view, so every line does nothing if the view is already destroyed.
     */
    private fun showBuyButton(product: IabProduct) {
        view?.findViewById<ProgressBar>(ViewIds.buyProgress)?.visibility = View.GONE

        view?.findViewById<DButton>(ViewIds.buyButton)?.visibility = View.VISIBLE
        view?.findViewById<DButton>(ViewIds.buyButton)?.text =
            getString(R.string.buy_iap_product, product.price)

        // The click starts the purchase flow for this product, hosted by the current activity.
        view?.findViewById<DButton>(ViewIds.buyButton)?.bind {
            subscriptionManager.launchPurchaseFlow(
                    activity = requireActivity(),
                    product = product,
                    purchaseListener = object : PurchaseFlowListener {
                        override fun onPurchaseSuccess(productId: String, errorMessage: String) {
                        }

                        override fun onPurchaseError(productId: String) {
                        }

                        // Dismisses before notifying, so the listener runs after the sheet has
                        // been asked to close.
                        override fun onPurchaseComplete(purchase: IabPurchase?) {
                            dismiss()
                            purchaseListener?.onPurchased()
                        }
                    }
                )
        }
    }

    override fun onStart() {
        super.onStart()
        // Widens the window to full width and wraps its height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (activity as? BaseActionBarActivity)?.run {
            this@StickerPackDetailsDialog.subscriptionManager = this.billingRepository
        }
        // The product fetch is deferred until the billing service reports it is ready. Without a
        // pack, nothing is fetched.
        subscriptionManager.runWhenReady {
            stickerPack?.run {
                // GlobalScope is not tied to this dialog's lifecycle. The fetch can finish after
                // the view is gone, and then the view?. updates below do nothing.
                GlobalScope.launch {
                    val products = subscriptionManager.fetchProducts(productId)
                    // results are applied to the views on the main thread
                    withContext(Dispatchers.Main) {
                        // The left branch logs the billing error. The right branch uses only the
                        // first product. An empty list leaves the title, description and button
                        // untouched.
                        products.foldTo(
                            left = { iabError ->
                                LogHub.logError(TAG, iabError.errorMessage)
                                iabError.exception?.printStackTrace()
                            },
                            right = {
                                if (it.isNotEmpty()) {
                                    view?.findViewById<DTextView>(ViewIds.productTitle)?.text = it[0].title
                                    view?.findViewById<DTextView>(ViewIds.productDescription)?.text = it[0].description
                                    showBuyButton(it[0])
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    private val views = mutableMapOf<Int, View>()

    fun clearViews() {
        views.clear()
    }

    /**
     * Empties the views map together with the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Declared as a fun interface, so callers can assign a lambda.
     */
    fun interface PurchaseListener {
        fun onPurchased()
    }
}
