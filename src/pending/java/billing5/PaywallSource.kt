package billing5

import be.t_2

/**
 * A function type, so an instance can be invoked directly to load a Paywall.
 */
interface PaywallSource : () -> t_2<Paywall> {
    override fun invoke(): t_2<Paywall>
}
