package ui.theme

import android.content.Context
import wrap.WrapConfig
import wrap.WrappedContext

@JvmOverloads
fun create(context: Context, init: WrapConfig.Builder.() -> Unit = {}): Context {
    // Configuration is applied before wrapping so the wrapped context sees it.
    ThemeSetup.configure(init)
    return WrappedContext.wrap(context)
}
