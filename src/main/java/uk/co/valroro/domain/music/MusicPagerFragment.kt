/*
 * Hosts a tabbed pager of album lists. The base TabFragment asks createPage for each tab position,
 * and each page is a MusicAlbumsFragment for the AlbumType at that ordinal. Tab titles come from
 * an array resource, and the colour keys name theme entries for the bar's background, indicator,
 * tint and text.
 */
package uk.co.valroro.domain.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.fragment.TabFragment
import app.ui.share.ScreenConfig
import media.AlbumType
import uk.co.valroro.domain.music.albums.MusicAlbumsFragment
import uk.co.valroro.odins.R

/**
 * Displays [MusicAlbumsFragment] in pages, providing tabs for each [AlbumType].
 */
class MusicPagerFragment : TabFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureToolbar()
    }

    /**
     * Position maps straight to the AlbumType ordinal, so the entries in R.array.music_tabs must
     * follow enum order. A position past the last enum value throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun createPage(position: Int): Fragment = MusicAlbumsFragment.newInstance(AlbumType.values()[position])

    override fun getBackgroundColorKey() = "top_bar_background"

    override fun getIndicatorColorKey() = "top_bar_tint"

    override fun getTintColorKey() = "top_bar_tint"

    override fun getTextColorKey() = "top_bar_text"

    override fun getTabTitlesArrayId() = R.array.music_tabs

    override fun getScreenConfig() = ScreenConfig.defaults()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_music_pager, container, false)
    }

}
