/*
 * Two-call contract, request and cancel, neither taking arguments nor returning values.
 */
package billing.verify

interface Subscription {

    fun request()

    fun cancel()
}
