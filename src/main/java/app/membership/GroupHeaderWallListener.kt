/*
 * The refresh call carries the header's view model, which holds this listener.
 */
package app.membership

/**
 * Hears refresh taps on a group wall's membership header.
 */
interface GroupHeaderWallListener {
    fun onHeaderRefresh(groupHeaderWallWidgetVM: RequestMembershipWidgetViewModel)
}
