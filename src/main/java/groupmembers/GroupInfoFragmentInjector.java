/*
 * Static setters that each write one dependency into a GroupInfoFragment field. Each one assigns a
 * separate field, so they can be called in any order, and none checks its argument for null. Some
 * parameter names differ from the fields they fill.
 */
package groupmembers;

import account.AccountRepository;

import app.di.AppConnectivity;

import app.members.search.SearchFilterManager;

import app.media.NavigationHandler;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.domain.groupInfo.GroupInfoFragment;

public final class GroupInfoFragmentInjector {
  public static void injectAccountRepository(GroupInfoFragment instance,
      AccountRepository accountRepository) {
    instance.accountRepository = accountRepository;
  }

  public static void injectAppConnectivityError(GroupInfoFragment instance,
      AppConnectivity appConnectivity) {
    // The appConnectivity argument is stored in the field named appConnectivityError.
    instance.appConnectivityError = appConnectivity;
  }

  public static void injectAppRepository(GroupInfoFragment instance, AppRepository appRepository) {
    instance.appRepository = appRepository;
  }

  public static void injectFiltersDataSource(GroupInfoFragment instance,
      SearchFilterManager filtersDataSource) {
    instance.filtersDataSource = filtersDataSource;
  }

  public static void injectNavigationHandler(GroupInfoFragment instance,
      NavigationHandler navigationHandler) {
    instance.navigationHandler = navigationHandler;
  }

  public static void injectViewModelProvider(GroupInfoFragment instance,
      Provider<GroupMembersViewModel> providerFactory) {
    // The providerFactory parameter is stored as viewModelProvider, a Provider of
    // GroupMembersViewModel rather than a view model.
    instance.viewModelProvider = providerFactory;
  }
}
