package app.injection;

import df.a_2;

import purchaseapi.AcknowledgeService;

import purchasedata.PartnershipAcquiredUse;

public final class NetworkBindingsModule implements a_2 {
	/**
	 * Static provider: the job built from the service is passed through ud.b_2.c.
	 */
	public static PartnershipAcquiredUse provideNetwork(PurchaseModule purchaseModule, AcknowledgeService acknowledgeService) {
		return ud.b_2.c(purchaseModule.provideJob(acknowledgeService));
	}
}
