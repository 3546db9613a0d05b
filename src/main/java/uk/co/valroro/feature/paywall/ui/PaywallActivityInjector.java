/*
 * Declares the one call that injects the paywall activity.
 */
package uk.co.valroro.feature.paywall.ui;

public interface PaywallActivityInjector {
  void inject(PaywallActivity.EntryPoint arg);
}
