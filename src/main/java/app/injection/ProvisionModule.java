package app.injection;

import billing2.PaywallLoader;

import billing5.PaywallSource;

public final class ProvisionModule {
	/**
	 * Static provider: wraps the multicast created from the loader through ud.b_2.c before handing
	 * it to the graph.
	 */
	public static PaywallSource provideFromComponent(PaywallProvider paywallProvider, PaywallLoader paywallLoader) {
		return dagger.internal.Preconditions.checkNotNullFromProvides(paywallProvider.createMulticast(paywallLoader));
	}
}
