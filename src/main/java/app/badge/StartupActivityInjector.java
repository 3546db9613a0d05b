/*
 * Sets StartupActivity's NavigationHandler and its Provider of StartupViewModel, one static method
 * per field.
 */
package app.badge;

import javax.inject.Provider;

import uk.co.valroro.activity.StartupActivity;

import app.media.NavigationHandler;

public final class StartupActivityInjector {
  public static void injectNavigationHandler(StartupActivity instance, NavigationHandler navigationHandler) {
    instance.navigationHandler = navigationHandler;
  }

  public static void injectStartupViewModelProvider(StartupActivity instance,
      Provider<StartupViewModel> startupViewModelProvider) {
    // The provider lands in the field viewModelProvider, not in a field named after the method.
    instance.viewModelProvider = startupViewModelProvider;
  }
}
