package app.injection;

import df.a_2;

import purchase.PurchaseAction;

public final class PlayerBindingsModule implements a_2 {
	/**
	 * Static provider: the handle built for the listener is passed through ud.b_2.c before use.
	 */
	public static PurchaseAction.PurchaseActionFactory provideRepository(PurchaseModule purchaseModule, PurchaseAction.PurchaseCompleteListener purchaseCompleteListener) {
		return ud.b_2.c(purchaseModule.createPurchaseHandle(purchaseCompleteListener));
	}
}
