package app.injection;


import paywall.ui.PaywallNavigation;

public final class PlayerBindingsModule {
	/**
	 * Static provider: the handle built for the listener is checked non-null before use.
	 */
	public static PaywallNavigation.PaywallNavigationFactory provideRepository(PurchaseModule purchaseModule, PaywallNavigation.PurchaseCompleteListener purchaseCompleteListener) {
		return dagger.internal.Preconditions.checkNotNullFromProvides(purchaseModule.createPurchaseHandle(purchaseCompleteListener));
	}
}
