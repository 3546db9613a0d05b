package uk.co.valroro.domain.music.trackview

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import albums.AlbumSelectionStore
import app.album.AlbumListAdapter
import app.album.AlbumViewModel
import album.BaseListFragment
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.media.NavigationHandler
import app.media.StringResources
import app.ui.LambdaViewModelFactory
import app.ui.share.ScreenConfig
import uk.co.valroro.odins.R.id as ViewIds
import javax.inject.Inject
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView

class MusicTrackFragment : BaseListFragment() {
    companion object {
        val albumKey = "ALBUM"
        private val ALBUM_ID_KEY = "ALBUM_ID"

        /**
         * Only the parcelled album is stored, so with these arguments the loaded id always comes
         * from the album itself.
         */
        fun createArguments(archiveItem: MusicAlbum): Bundle {
            return Bundle().apply {
                putParcelable(albumKey, archiveItem)
            }
        }
    }

    /**
     * Built on first access in onViewCreated; it reads downloadProgressMonitor then, and routes
     * item clicks to onAlbumClicked.
     */
    private val adapter : AlbumListAdapter by lazy {
        AlbumListAdapter(
             downloadProgressMonitor,
             ::onAlbumClicked
        )
    }

    /**
     * The factory hands out instances from the injected provider, while ViewModelProvider keeps
     * one AlbumViewModel per fragment scope.
     */
    private val viewModel by lazy {
                ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get))
                .get(AlbumViewModel::class.java)
    }

    @Inject
    lateinit var viewModelProvider : javax.inject.Provider<AlbumViewModel>

    @Inject lateinit var downloadProgressMonitor: AlbumSelectionStore

    @Inject
    lateinit var stringProvider : StringResources

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView()!!.adapter = adapter

        // Null when the arguments hold no album under this key, which switches the load below to
        // the plain id argument.
        val album  = requireArguments().getParcelable<MusicAlbum>(albumKey)

        // The album id comes from the parcelled album if present, else from the plain id argument
        viewModel.loadAlbum(album?.id?.toLong() ?: requireArguments().getLong(ALBUM_ID_KEY),album)

        viewModel.albumResource.observe(viewLifecycleOwner){ albums ->
            albums?.run {

                val numSongs=albums.items.size
                this@MusicTrackFragment.view?.findViewById<DTextView>(ViewIds.album_songs_count)?.let {
                    it.text=stringProvider.getPluralString(R.plurals.songs, numSongs)
                }

                // Durations are summed as they are, with no unit conversion, and shown with the
                // minutes plural; items of 3, 4 and 5 give 12.
                var mins=0
                for(album in albums.items.iterator()){
                    mins+=album.duration
                }

                this@MusicTrackFragment.view?.findViewById<DTextView>(ViewIds.album_duration)?.let {
                    it.text=stringProvider.getPluralString(R.plurals.minutes, mins)
                }

                // The whole resource object is submitted, not only its items.
                adapter.submitList(albums)

            }
        }

        // Null values are ignored, so the header keeps its last binding.
        viewModel.album.observe(viewLifecycleOwner){
            if (it != null){
                bindAlbum(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_music_album

    override fun screenConfig() = ScreenConfig.withoutTitle()

    fun bindAlbum(album : MusicAlbum){

        // view!! throws if called while no view exists; the observer above only calls this while
        // the view lifecycle is active.
        view!!.findViewById<DTextView>(ViewIds.album_title).text = album.name
        ImageLoader.load(album.imageVersions, view!!.findViewById(ViewIds.album_cover), ImageScaleType.PLAIN,800f)
        view!!.findViewById<DTextView>(ViewIds.album_copyright)?.let {
            it.text = album.copyright
        }
        view!!.findViewById<DTextView>(ViewIds.album_release_date)?.let {
            it.text = album.releaseDate
        }
    }

    private fun onAlbumClicked(album : MusicAlbum, action : Int){

        // With nothing loaded the list is empty, and indexOf then gives -1, as it does for any
        // item not in the list.
        var tracks = viewModel.albumResource.value?.items ?: emptyList()
        var startIndex = tracks.indexOf(album)

        // viewModel.album.value!! requires the album to have loaded before a click arrives.
        NavigationHandler.create(requireActivity()).openMusicPlayerForTrack(
            MusicAlbumTrack(
                viewModel.album.value!!,
                tracks,
                startIndex
            ),
            false
        )
    }
}
