package app.injection;

import df.a_2;

import billing2.PaywallLoader;

import billing5.PaywallSource;

public final class ProvisionModule implements a_2 {
	/**
	 * Static provider: wraps the multicast created from the loader through ud.b_2.c before handing
	 * it to the graph.
	 */
	public static PaywallSource provideFromComponent(PaywallProvider paywallProvider, PaywallLoader paywallLoader) {
		return ud.b_2.c(paywallProvider.createMulticast(paywallLoader));
	}
}
