package bandwidth

/**
 * Listener field of the bandwidth test dialog; the dialog reports its result to its activity, and
 * nothing in the app listens here.
 */
interface BandwidthListener
