package giphy3

import androidx.fragment.app.Fragment
import uk.co.valroro.domain.giphy.GiphyNavigation

/**
 * Creates the navigation and registers it through h() before returning it.
 */
public fun Fragment.createGiphyNavigation(): GiphyNavigation {
    val navigation = GiphyNavigation()
    h().a(navigation)
    return navigation
}
