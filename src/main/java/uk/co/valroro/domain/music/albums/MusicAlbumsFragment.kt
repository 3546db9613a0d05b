/*
 * Shows one AlbumType's albums in a RecyclerView and opens a chosen album, with a subscription
 * check first. newInstance writes the type as an enum ordinal in the arguments, and onCreate reads
 * it back. onStart hands the type to the view model as a filter. The view model's albums LiveData
 * feeds updateAlbums, which switches between grid and single-column layouts before passing the
 * state to the adapter. A selected album either plays at once or first goes through the paywall.
 * Playback uses a streaming service or the in-app track screen.
 */
package uk.co.valroro.domain.music.albums

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.AppConnectivity
import app.media.MusicServicePicker
import app.media.NavigationHandler
import app.music.albums.HiltMusicAlbumsFragment
import app.music.albums.MusicAlbumsAdapter
import app.music.albums.MusicAlbumsViewModel
import app.musicalbum.MusicAlbumService
import app.pagelist.ListState
import app.pagelist.ListState.Failed
import app.pagelist.ListState.Refreshing
import app.ui.LambdaViewModelFactory
import app.ui.share.ScreenConfig
import billing5.SubscriptionPlan
import billing7.SubscriptionRepository
import media.AlbumType
import paywall.ui.PaywallNavigation
import paywall.ui.PaywallNavigation.PaywallNavigationFactory
import paywall.ui.PaywallNavigation.PurchaseResult
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.odins.R
import java.io.IOException
import javax.inject.Inject

class MusicAlbumsFragment : HiltMusicAlbumsFragment() {
	/**
	 * The view model is built lazily on first use, which happens in onCreate. The factory reads
	 * repository, so that field must already be injected by then.
	 */
	private val viewModel: MusicAlbumsViewModel by lazy {
		ViewModelProvider(this, LambdaViewModelFactory {
			MusicAlbumsViewModel(
				repository
			)
		}).get(MusicAlbumsViewModel::class.java)
	}

	private lateinit var adapter: MusicAlbumsAdapter

	@Inject
	lateinit var appConnectivityError: AppConnectivity

	private lateinit var navigationHandler: NavigationHandler

	@Inject
	lateinit var repository: MusicAlbumService

	private lateinit var musicServiceManager: MusicServicePicker

	@Inject
	lateinit var subscriptionRepository: SubscriptionRepository

	@Inject
	lateinit var paywallNavigationFactory: PaywallNavigationFactory

	private lateinit var paywallNavigation: PaywallNavigation

	/**
	 * Records which layout manager updateAlbums last chose, so it only replaces the manager when
	 * the mode changes.
	 */
	private var gridMode = true
	private var albumType: AlbumType? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Created in onCreate, before any album can be selected, so albumSelected can always
		// launch it.
		paywallNavigation = paywallNavigationFactory.createForFragment(this)
		albumType = AlbumType.values()[requireArguments().getInt(ALBUM_TYPE)]
		viewModel.loading.observe(
			this
		) { appConnectivityError.post(IOException()) }
	}

	override fun getLayoutResId(): Int {
		return R.layout.fragment_albums
	}

	override fun onReload() {
		viewModel.fetchAlbums()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Both helpers need the activity, so they are built here. playAlbum depends on them, and
		// selections only come through the adapter created just after.
		musicServiceManager = MusicServicePicker(requireActivity())
		navigationHandler = NavigationHandler.from(requireActivity())

		adapter = MusicAlbumsAdapter(view.context, ::albumSelected).also { recyclerView?.adapter = it }
		// Observing with the view lifecycle stops updates once the view is destroyed. Null states
		// are ignored.
		viewModel.albums.observe(getViewLifecycleOwner()) { albums ->
			if (albums != null) {
				updateAlbums(albums)
			}
		}
	}

	private fun playAlbum(album: MusicAlbum) {
		// Albums with a streaming URL open through MusicServicePicker. All others open the in-app
		// track screen.
		if(album.hasStreamingUrl()) {
			musicServiceManager.openAlbum(album)
		} else {
			navigationHandler.openMusicTrack(album)
		}
	}

	private fun albumSelected(album: MusicAlbum) {
		// Albums whose isAvailable is false skip the subscription check entirely.
		if (!album.isAvailable) {
			playAlbum(album)
			return
		}

		// For non-subscribers, any paywall result other than PurchaseSuccess leaves the album
		// unopened.
		if (subscriptionRepository.isSubscribed()) {
			playAlbum(album)
		} else {
			// Offer every subscription plan; open the album once a purchase succeeds
			paywallNavigation.launch((emptyList<SubscriptionPlan>() + SubscriptionPlan.all()).map { it.name }.toSet()) { result ->
				when (result) {
					is PurchaseResult.PurchaseSuccess -> playAlbum(album)
					else -> {}
				}
			}
		}
	}

	override fun onStop() {
		super.onStop()
		// Clears both this fragment's and the view model's disposables whenever the fragment
		// stops. onStart sets the filter again on return.
		clearDisposables()
		viewModel.clearDisposables()
	}

	override fun onStart() {
		super.onStart()
		viewModel.setFilter(albumType)
	}

	private fun updateAlbums(state: ListState<MusicAlbum>) {
		setTouchInterceptionEnabled(false)

		// Example: a Refreshing state with zero items sets gridMode to false and installs a linear
		// layout. The next state that has items finds gridMode false and restores the grid.
		if ((state is Refreshing || state is Failed) && state.items.isEmpty()) {
			gridMode = false
			recyclerView?.layoutManager = LinearLayoutManager(getContext())
		} else if (!gridMode) {
			gridMode = true
			recyclerView?.layoutManager = createLayoutManager()
		}

		// A failed load falls back to a single-column list
		if (state is Failed) {
			// This runs even when Failed still carries items, so it overrides the grid restored
			// above. It also asks the view model to show loading.
			gridMode = false
			recyclerView?.layoutManager = LinearLayoutManager(getContext())
			viewModel.showLoading()
			Refreshing(state.items)
		}

		// The adapter gets the original state, whichever layout was chosen.
		adapter.submit(state)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun createLayoutManager(): LinearLayoutManager {
		// The span count is twice the wall_grid_columns integer resource, so a value of 3 gives 6
		// spans.
		return GridLayoutManager(context, resources.getInteger(R.integer.wall_grid_columns) * 2)
	}

	override fun getScreenConfig(): ScreenConfig {
		return ScreenConfig.defaults()
	}

	companion object {
		private const val ALBUM_TYPE = "ALBUM_TYPE"
		/**
		 * Stores the ordinal, not the enum value. onCreate maps it back with AlbumType.values(),
		 * so reordering the enum changes which type a restored fragment shows.
		 */
		fun newInstance(albumType: AlbumType): MusicAlbumsFragment {
			val instance = MusicAlbumsFragment()
			val arguments = Bundle()
			arguments.putInt(ALBUM_TYPE, albumType.ordinal)
			instance.arguments = arguments
			return instance
		}
	}
}
