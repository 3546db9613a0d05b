/*
 * Lets PaywallFragmentBase inject a PaywallFragment without knowing the component's type.
 */
package paywall.ui;

/**
 * Implemented by the generated component; PaywallFragmentBase casts its component to this to run
 * field injection.
 */
public interface PaywallFragmentInjector {
  void inject(PaywallFragment paywallFragment);
}
