/*
 * Assigns the AppConnectivity and AppRepository fields of a RepositoryFields instance, directly
 * and without checks.
 */
package app.badge;

import app.di.AppConnectivity;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class RepositoryFieldsInjector {
  public static void injectAppConnectivity(RepositoryFields instance, AppConnectivity appConnectivity) {
    instance.appConnectivity = appConnectivity;
  }

  public static void injectAppRepositoryField(RepositoryFields instance,
      AppRepository appRepositoryField) {
    // The parameter appRepositoryField is written to the field appRepository.
    instance.appRepository = appRepositoryField;
  }
}
