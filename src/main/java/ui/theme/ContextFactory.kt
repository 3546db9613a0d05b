/*
 * Passes the ViewPump builder block to ThemeSetup.configure, then wraps the context with
 * ViewPumpContextWrapper.
 */
package ui.theme

import android.content.Context
import io.github.inflationx.viewpump.ViewPump as WrapConfig
import io.github.inflationx.viewpump.ViewPumpContextWrapper as WrappedContext

@JvmOverloads
fun create(context: Context, init: WrapConfig.Builder.() -> Unit = {}): Context {
    ThemeSetup.configure(init)
    return WrappedContext.wrap(context)
}
