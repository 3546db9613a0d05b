package app.injection;

import df.a_2;

import purchaseapi.PurchaseUpgradeDowngradeService;

import purchasedata.PrefsLocal;

public final class CacheBindingsModule implements a_2 {
	/**
	 * Static provider: the verifier built from the service is passed through ud.b_2.c before use.
	 */
	public static PrefsLocal provideCache(PurchaseModule purchaseModule, PurchaseUpgradeDowngradeService purchaseUpgradeDowngradeService) {
		return ud.b_2.c(purchaseModule.provideVerifier(purchaseUpgradeDowngradeService));
	}
}
