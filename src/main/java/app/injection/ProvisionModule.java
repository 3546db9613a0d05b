package app.injection;

import billing2.PaywallLoader;

import billing5.PaywallSource;

public final class ProvisionModule {
	/**
	 * Static provider: the multicast created from the loader is checked non-null before it is handed
	 * to the graph.
	 */
	public static PaywallSource provideFromComponent(PaywallProvider paywallProvider, PaywallLoader paywallLoader) {
		return dagger.internal.Preconditions.checkNotNullFromProvides(paywallProvider.createMulticast(paywallLoader));
	}
}
