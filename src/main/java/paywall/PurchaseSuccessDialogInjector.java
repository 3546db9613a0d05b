/*
 * The one method through which the dialog's component fills its injected fields.
 */
package paywall;

/**
 * Implemented by the generated component; PurchaseSuccessDialogFragmentBase casts its component to
 * this to run field injection.
 */
public interface PurchaseSuccessDialogInjector {
  void inject(PurchaseDialogs.PurchaseSuccessDialogFragment purchaseSuccessDialogFragment);
}
