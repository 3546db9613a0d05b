/*
 * Hosts the paywall screen and turns its purchase outcome into an activity result. On a fresh
 * start it adds a PaywallFragment built from the subscription ids in the launch intent, then
 * observes the PaywallViewModel: any purchase event sets a cancelled result, a failed purchase
 * sets RESULT_OK with the error message, and an acknowledged purchase shows a dialog whose retry
 * or dismissal returns the purchase token and finishes. PaywallContract launches the EntryPoint
 * subclass and reads the same extras back into a PurchaseResult.
 */
package uk.co.valroro.feature.paywall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import billing5.PurchasedItem
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Provider
import app.dialog.showActivityDialog
import javax.inject.Inject
import locale.wrapWithLocale
import paywall.ui.PaywallFragment
import paywall.ui.PaywallNavigation.PurchaseResult
import paywall.ui.PaywallViewModel
import paywall.PurchaseDialogs.PurchaseSuccessDialogFragment
import paywall.ui.createViewModelFactory
import uk.co.valroro.odins.R.id as ContainerIds
import uk.co.valroro.odins.R.layout as LayoutIds
import uk.co.valroro.odins.R.string as StringRes
import ui.theme.create

abstract class PaywallActivity : BaseActivity() {
    @Inject
    lateinit var paywallViewModelProvider: Provider<PaywallViewModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.paywallActivity)

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would put a second paywall in the container.
        if (savedInstanceState == null) {
            val fragment =
                PaywallFragment.newInstance(intent.getStringArrayExtra(KEY_ARG_SUBSCRIPTIONS))

            supportFragmentManager
                .beginTransaction()
                .add(ContainerIds.fragmentContainer, fragment)
                .commit()
        }

        val paywallVM by viewModels<PaywallViewModel> { createViewModelFactory(paywallViewModelProvider) }

        // Any emission sets a cancelled result; a later setResult call replaces it, because only
        // the last one is delivered.
        paywallVM.purchaseEventData.observe(this) {
            setResult(Activity.RESULT_CANCELED)
        }

        // Statuses other than the two handled below leave the result unchanged.
        paywallVM.purchaseStateData.observe(this) { purchaseResult ->
            val failure = purchaseResult.exceptionOrNull()
            if (failure == null) {
                val purchaseItem = purchaseResult.getOrThrow()
                when (purchaseItem.status) {
                    PurchasedItem.Status.GOOGLE_PURCHASED -> {
                        PurchaseSuccessDialogFragment()
                            .apply { isCancelable = false }
                            .show(supportFragmentManager, null)
                    }
                    PurchasedItem.Status.GOOGLE_ACKNOWLEDGED -> {
                        val purchaseToken = purchaseItem.purchase.purchaseToken
                        showErrorDialog(purchaseToken, purchaseItem.plan.name)
                    }
                    else -> Unit
                }
            } else {
                // RESULT_OK with an error message maps to PurchaseError in parseResult, and the
                // activity stays open. If the message is null or blank, parseResult throws.
                val resultData = Intent().apply {
                    putExtra(KEY_PURCHASE_RESULT, failure.message)
                }

                setResult(RESULT_OK, resultData)
            }
        }
    }

    private fun showErrorDialog(purchaseToken: String, planName: String) {
        showActivityDialog {
            val message = SpannableStringBuilder()
            val boldSpan = StyleSpan(Typeface.BOLD)
            // The builder is empty, so start is 0 and the bold span covers the whole formatted
            // message.
            val start = message.length
            message.append(getString(StringRes.errorMessageFormat, planName))
            message.setSpan(boldSpan, start, message.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            this.message = message
            setTitle(getString(StringRes.errorTitle))
            setPositiveText(getString(StringRes.retry))
            // Both retry and any dismissal call returnPurchaseToken, so closing the dialog either
            // way ends the activity with the token.
            setPositiveListener { returnPurchaseToken(purchaseToken) }
            setOnShowListener { dialog -> dialog.setOnDismissListener { returnPurchaseToken(purchaseToken) } }
        }.show()
    }

    override fun attachBaseContext(newBase: Context) {
        // The incoming context passes through wrapWithLocale and then create before it becomes the
        // base, so this activity resolves resources through the wrapped context.
        super.attachBaseContext(create(wrapWithLocale(newBase)))
    }

    private fun returnPurchaseToken(purchaseToken: String) {
        val resultData = Intent().apply { putExtra(KEY_PURCHASE_TOKEN, purchaseToken) }
        setResult(RESULT_OK, resultData)
        finish()
    }

    class PaywallContract : ActivityResultContract<Set<String>, PurchaseResult>() {
        override fun createIntent(context: Context, input: Set<String>): Intent {
            // Launches the EntryPoint subclass and passes the set as a String array, which
            // onCreate reads back with getStringArrayExtra.
            val intent = Intent(context, EntryPoint::class.java)
            intent.putExtra(KEY_ARG_SUBSCRIPTIONS, input.toTypedArray())
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): PurchaseResult {
            // A token wins over an error message, and blank strings count as absent. With token
            // "t1" and error "e" the result is PurchaseSuccess("t1"); with only "e" it is
            // PurchaseError("e"); with neither it throws. Any other code, including
            // RESULT_CANCELED, gives PurchaseCancelled.
            return if (resultCode == Activity.RESULT_OK) {
                val purchaseSuccess = intent?.getStringExtra(KEY_PURCHASE_TOKEN)
                    ?.takeIf { !it.isBlank() }
                    ?.let { PurchaseResult.PurchaseSuccess(it) }

                val purchaseError = intent?.getStringExtra(KEY_PURCHASE_RESULT)
                    ?.takeIf { !it.isBlank() }
                    ?.let { PurchaseResult.PurchaseError(it) }

                purchaseSuccess
                    ?: purchaseError
                    ?: throw IllegalStateException("Completed purchase should has either token or an error")
            } else {
                PurchaseResult.PurchaseCancelled
            }
        }
    }

    @AndroidEntryPoint
    class EntryPoint : PaywallActivityBase()

    /**
     * The activity writes these extras and the contract reads them, so a key change must apply to
     * both.
     */
    companion object {
        private const val KEY_ARG_SUBSCRIPTIONS = "KEY_ARG_SUBSCRIPTIONS"
        private const val KEY_PURCHASE_TOKEN = "PURCHASE_TOKEN"
        private const val KEY_PURCHASE_RESULT = "ERROR_MESSAGE"
    }
}
