/*
 * Toro Container that calls the superclass L0 inside a try. An IllegalStateException is logged as
 * a warning and not rethrown, so the caller carries on. The two-argument constructor passes a
 * defStyleAttr of 0.
 */
package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import im.ene.toro.widget.Container
import app.logging2.LogHub

class DiscipleVideoContainer : Container {

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    override fun L0(child: View) {
        try {
            super.L0(child)
        } catch (e: IllegalStateException) {
            LogHub.instance.logWarning("VideoContainer", "Illegal State exception from Toro framework: $e")
        }
    }
}
