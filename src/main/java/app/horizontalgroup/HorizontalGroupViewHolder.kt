/*
 * Holds a group widget view for a group item, with all binding left to the base holder.
 */
package app.horizontalgroup

import app.groupwidget.HorizontalGroupWidgetVM
import app.groupwidget.HorizontalGroupWidgetView
import app.recycler.BindingViewHolder as BaseViewHolder

class HorizontalGroupViewHolder(view: HorizontalGroupWidgetView) : BaseViewHolder<HorizontalGroupWidgetVM, HorizontalGroupWidgetView>(view)
