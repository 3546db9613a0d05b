/*
 * Lets a post's action button report a tap, passing its view model.
 */
package button

/**
 * Taps on a post's action button.
 */
interface WallListener {
    fun onButtonTapped(buttonWidgetVM: ButtonWidgetVM)
}
