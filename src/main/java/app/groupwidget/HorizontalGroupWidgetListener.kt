/*
 * Reports a tapped group row's view model to whoever handles it.
 */
package app.groupwidget

/**
 * Hears taps on one group of a horizontal group list.
 */
interface HorizontalGroupWidgetListener {
    fun onItemClicked(horizontalGroupWidgetVM: HorizontalGroupWidgetVM)
}
