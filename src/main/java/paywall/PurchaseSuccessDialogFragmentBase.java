/*
 * Gives the purchase success dialog Hilt field injection. The component manager is created lazily
 * on first request, and onAttach asks it for the fragment component and injects the dialog through
 * PurchaseSuccessDialogInjector. Unlike PaywallFragmentBase, it wraps neither the context nor the
 * inflater.
 */
package paywall;

import android.content.Context;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import paywall.ui.PurchaseProgressDialog;

/**
 * Hilt base of PurchaseDialogs.PurchaseSuccessDialogFragment, as the Hilt plugin would generate it:
 * owns the dialog's component manager and injects the dialog once, on its first attach.
 */
public abstract class PurchaseSuccessDialogFragmentBase extends PurchaseProgressDialog implements GeneratedComponentManagerHolder {
  /**
   * Declared volatile so that a thread seeing it non-null also sees it fully built, as the
   * double-checked creation in componentManager needs.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set on the first attach, so attaching the same instance again skips injection.
   */
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!injected) {
      injected = true;
      ((PurchaseSuccessDialogInjector) generatedComponent()).inject((PurchaseDialogs.PurchaseSuccessDialogFragment) this);
    }
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Checked once outside the lock and again inside, so two threads racing here create only one
    // manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
