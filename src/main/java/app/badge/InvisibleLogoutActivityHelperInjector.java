/*
 * Sets the AppDataClearer of an InvisibleLogoutActivityHelper, storing it in the field
 * clearAppDataAndLogout.
 */
package app.badge;

import app.di.AppDataClearer;

import uk.co.valroro.activity.InvisibleLogoutActivityHelper;

public final class InvisibleLogoutActivityHelperInjector {
  public static void injectUseCase(InvisibleLogoutActivityHelper instance,
      AppDataClearer useCase) {
    instance.clearAppDataAndLogout = useCase;
  }
}
