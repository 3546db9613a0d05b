/*
 * Purchase state for no purchase, as one shared instance.
 */
package billing5

object Free: PurchaseState()
