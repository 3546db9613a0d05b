/*
 * Implemented by the fragment component. BaseListFragment casts the component to this interface to
 * inject the fragment.
 */
package album

import uk.co.valroro.domain.music.trackview.MusicTrackFragment

/**
 * Fills the injected fields of an album's track list.
 */
interface AlbumInjector {
    fun inject(fragment: MusicTrackFragment)
}
