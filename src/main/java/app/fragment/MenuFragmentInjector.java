/*
 * Static setters that write MenuFragment's injected fields directly: the MenuViewModel provider,
 * the app repository and the deep-link executor. Each one stores the value exactly as passed, with
 * no null check.
 */
package app.fragment;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.fragment.MenuFragment;

public final class MenuFragmentInjector {

	public static void setOptionsProvider(MenuFragment fragment, Provider<MenuViewModel> viewModelProvider) {
		fragment.viewModelProvider = viewModelProvider;
	}

	public static void setAppRepository(MenuFragment fragment, AppRepository appRepository) {
		fragment.appRepository = appRepository;
	}

	public static void setDeepLinkExecutor(MenuFragment fragment, DeepLinkExecutor deepLinkExecutor) {
		fragment.deepLinkExecutor = deepLinkExecutor;
	}

}
