package app.injection;


import paywall.ui.PaywallNavigation;

public final class PlayerBindingsModule {
	/**
	 * Static provider: the handle built for the listener is passed through ud.b_2.c before use.
	 */
	public static PaywallNavigation.PaywallNavigationFactory provideRepository(PurchaseModule purchaseModule, PaywallNavigation.PurchaseCompleteListener purchaseCompleteListener) {
		return dagger.internal.Preconditions.checkNotNullFromProvides(purchaseModule.createPurchaseHandle(purchaseCompleteListener));
	}
}
