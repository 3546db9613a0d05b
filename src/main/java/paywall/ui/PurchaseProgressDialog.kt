/*
 * Shows a progress dialog for a purchase that cannot be cancelled by touching outside, driven by
 * the purchase state of the PaywallViewModel scoped to the host activity. Each status advances the
 * label and bar, the last one closes the dialog after 200 ms and any failure closes it at once.
 * paywallViewModelProvider must be assigned before the view is created, since onViewCreated reads
 * it.
 */
package paywall.ui

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Provider
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import app.injection.R
import billing5.PurchasedItem
import java.util.concurrent.TimeUnit

internal abstract class PurchaseProgressDialog :
    DialogFragment() {

    lateinit var paywallViewModelProvider: Provider<PaywallViewModel>

    /**
     * Starts out already disposed, so onDestroyView can dispose it even when no delay was
     * scheduled.
     */
    private var disposable: Disposable = Disposables.disposed()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Dismisses the dialog after a short delay.
     */
    private fun dismissAfterDelay() {
        // The timer emits on a background scheduler, so observeOn moves dismiss to the main
        // thread.
        disposable = Single.timer(200L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.e("PurchaseProgressDialog", "Failed to dismiss dialog after 200 millis", it) },
            ) { dismiss() }
    }

    override fun onDestroyView() {
        // Cancels a pending delayed dismiss so it cannot run after the view is gone.
        disposable.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val status = requireNotNull(view.findViewById<TextView>(R.id.B))
        val progressBar = requireNotNull(view.findViewById<ProgressBar>(R.id.x))

        // Scoped to the activity, so the dialog observes the same instance as other viewModels
        // users of that activity.
        val viewModel by requireActivity().viewModels<PaywallViewModel> { createViewModelFactory(paywallViewModelProvider) }

        viewModel.purchaseStateData.observe(viewLifecycleOwner) { result -> updateProgress(status, progressBar, result) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.c, container, false)
    }

    /**
     * Progress runs 50, 75, then 100 for the Play purchase, API verification and acknowledgement;
     * other statuses leave the dialog unchanged.
     */
    private fun updateProgress(status: TextView, progressBar: ProgressBar, result: Result<PurchasedItem>) = result.onSuccess {
        when (it.status) {
            PurchasedItem.Status.GOOGLE_PURCHASED -> {
                status.setText(R.string.q)
                progressBar.setProgress(50, true)
            }
            PurchasedItem.Status.API_VERIFIED -> {
                status.setText(R.string.o)
                progressBar.setProgress(75, true)
            }
            PurchasedItem.Status.GOOGLE_ACKNOWLEDGED -> {
                status.setText(R.string.p)
                progressBar.setProgress(100, true)
                dismissAfterDelay()
            }
            else -> {}
        }
    }.onFailure { dismiss() }

    internal class DefaultPurchaseProgressDialog : PurchaseProgressDialog()
}
