/*
 * A DiscipleRecyclerView that, at construction, hands itself and its backgroundColor and
 * backgroundDrawable attribute indexes to the shared app.ui.attrs helpers.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyDefaultColor
import app.ui.attrs.withStyledAttributes
import theme.R
import uk.co.valroro.view.DiscipleRecyclerView

class DDiscipleRecyclerView constructor(
    context: Context,
    attrs: AttributeSet?
) : DiscipleRecyclerView(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DDiscipleRecyclerView) {

            // Same order as DCoordinatorLayout and DScrollView: the color helper first, then the
            // drawable helper.
            it.applyDefaultColor(this@DDiscipleRecyclerView, R.styleable.DDiscipleRecyclerView_backgroundColor)

            it.applyBackgroundDrawable(this@DDiscipleRecyclerView, R.styleable.DDiscipleRecyclerView_backgroundDrawable)
        }
    }
}
