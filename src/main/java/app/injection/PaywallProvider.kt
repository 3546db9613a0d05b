package app.injection

import billing2.PaywallLoader
import billing2.multicastOperation
import billing5.PaywallSource
import java.util.concurrent.TimeUnit

class PaywallProvider {

	fun createMulticast(getPaywall: PaywallLoader): PaywallSource {
		// the multicast operation is created once and shared by every call of the source
		val multicast = getPaywall.multicastOperation(5L, TimeUnit.SECONDS)
		// Callers of the returned source share one operation; the five second argument is given to
		// multicastOperation.
		return PaywallSource {
			multicast()
		}
	}
}
