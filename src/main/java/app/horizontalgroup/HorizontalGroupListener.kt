/*
 * Receives item clicks together with the view model that raised them.
 */
package app.horizontalgroup

import app.groupwidget.HorizontalGroupWidgetVM

interface HorizontalGroupListener {
    fun onGroupItemClicked(viewModel: HorizontalGroupViewModel, item: HorizontalGroupWidgetVM)
}
