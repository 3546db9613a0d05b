/*
 * Guards ViewPump.init behind a process-wide flag, under this object's lock.
 */
package ui.theme

import io.github.inflationx.viewpump.ViewPump

/**
 * Installs the view inflation pipeline that wrapped contexts (see [create]) inflate through, once
 * per process; later calls keep the first configuration.
 */
object ThemeSetup {
    private var configured = false

    @Synchronized
    fun configure(init: ViewPump.Builder.() -> Unit) {
        if (configured) return
        ViewPump.init(ViewPump.builder().apply(init).build())
        // Set only after init succeeds, so a throwing builder block leaves the next call free to
        // try again.
        configured = true
    }
}
