/*
 * A no-argument function producing a Paywall as a Single; safeInvoke wraps it.
 */
package billing5

import io.reactivex.Single as t_2

fun interface PaywallSource : () -> t_2<Paywall> {
    override fun invoke(): t_2<Paywall>
}
