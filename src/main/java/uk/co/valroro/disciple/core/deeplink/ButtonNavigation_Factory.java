/*
 * Builds ButtonNavigation objects from a provider of DeepLinkExecutor: get asks that provider for
 * an executor and passes it through newInstance to the ButtonNavigation constructor.
 */
package uk.co.valroro.disciple.core.deeplink;

import javax.inject.Provider;

public final class ButtonNavigation_Factory implements Provider {
  private final Provider<DeepLinkExecutor> deepLinkExecutorProvider;

  public ButtonNavigation_Factory(Provider<DeepLinkExecutor> deepLinkExecutorProvider) {
    this.deepLinkExecutorProvider = deepLinkExecutorProvider;
  }

  @Override
  public ButtonNavigation get() {
    // Every call builds a new ButtonNavigation, so whether instances share one executor depends
    // only on what the provider returns.
    return newInstance(deepLinkExecutorProvider.get());
  }

  public static ButtonNavigation_Factory create(Provider<DeepLinkExecutor> deepLinkExecutorProvider) {
    return new ButtonNavigation_Factory(deepLinkExecutorProvider);
  }

  public static ButtonNavigation newInstance(DeepLinkExecutor deepLinkExecutor) {
    return new ButtonNavigation(deepLinkExecutor);
  }
}
