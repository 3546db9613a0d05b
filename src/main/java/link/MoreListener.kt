/*
 * The listener gets the tapped card's view model, with its link data.
 */
package link

/**
 * Taps on a post's link card.
 */
interface MoreListener {
    fun onLinkClicked(linkWidgetVM: LinkViewModel)
}
