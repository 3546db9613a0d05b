/*
 * Hands a deep link its two handlers: one for links handled inside the current screen, one for
 * routing between activities.
 */
package uk.co.valroro.disciple.core.deeplink

/**
 * The pair of delegates a deep link is executed with: in-screen links and activity routing.
 */
interface DeepLinkNavigation {
    fun deepLinkHandler(): IDeepLinkHandler
    fun navigationHandler(): INavigationHandler
}
