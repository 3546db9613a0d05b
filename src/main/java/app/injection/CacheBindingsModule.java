package app.injection;


import billing4.PurchaseVerifier;

import billing.verify.PurchaseErrorMapper;

public final class CacheBindingsModule {
	/**
	 * Static provider: the verifier built from the service is checked non-null before use.
	 */
	public static PurchaseErrorMapper provideCache(PurchaseModule purchaseModule, PurchaseVerifier purchaseUpgradeDowngradeService) {
		return dagger.internal.Preconditions.checkNotNullFromProvides(purchaseModule.provideVerifier(purchaseUpgradeDowngradeService));
	}
}
