package app.injection;


import billing4.PurchaseVerifier2;

import billing.verify.Subscription;

public final class NetworkBindingsModule {
	/**
	 * Static provider: the job built from the service is checked non-null.
	 */
	public static Subscription provideNetwork(PurchaseModule purchaseModule, PurchaseVerifier2 acknowledgeService) {
		return dagger.internal.Preconditions.checkNotNullFromProvides(purchaseModule.provideJob(acknowledgeService));
	}
}
