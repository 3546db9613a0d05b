/*
 * Sealed root of a plan's purchase states; NotPurchased is one subtype.
 */
package billing5

sealed class PurchaseState
