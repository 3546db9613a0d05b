package giphy3

import androidx.fragment.app.Fragment
import uk.co.valroro.domain.giphy.GiphyNavigation

/**
 * Creates the navigation and registers it as an observer of the fragment's lifecycle before returning it.
 */
public fun Fragment.createGiphyNavigation(): GiphyNavigation {
    val navigation = GiphyNavigation()
    lifecycle.addObserver(navigation)
    return navigation
}
