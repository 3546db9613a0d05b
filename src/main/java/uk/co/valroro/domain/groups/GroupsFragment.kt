package uk.co.valroro.domain.groups

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account2.NotificationHub
import app.glide.ImageLoader
import app.groups.GroupRepository
import app.media.BitmapHelper
import app.media.NavigationHandler
import app.media.StringResources
import app.media.percentOfScreenHeight
import app.pagelist.ListState
import app.player.SnackbarHelper
import app.ui.LambdaViewModelFactory
import app.ui.share.ScreenConfig
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import core.either.Either
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable as b_2
import io.reactivex.schedulers.Schedulers
import groups.BaseFragment
import groups.GroupListAdapter
import groups.GroupListViewModel
import images.setDrawableResource
import javax.inject.Inject
import redirect.Connectivity
import startup3.StartupDataSource
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.odins.R
import uk.co.valroro.view.DiscipleRecyclerView
import uk.co.valroro.odins.R.id as ViewIds

class GroupsFragment : BaseFragment() {

    private var backgroundLoaded = false
    private lateinit var layoutManager: LinearLayoutManager

    @Inject
    lateinit var groupsRepository: GroupRepository

    @Inject
    lateinit var startupRepository: StartupDataSource

    @Inject
    lateinit var appRepository: AppRepository

    @Inject
    lateinit var accountNotificationsRepository: NotificationHub

    @Inject
    lateinit var dashboardHelper: StringResources

    /**
     * Lazy, so the factory does not read the injected repository until first access, after
     * injection has run.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this, LambdaViewModelFactory { GroupListViewModel(groupsRepository) })
            .get(GroupListViewModel::class.java)
    }
    val viewModel: GroupListViewModel
        get() = viewModelLazy.value

    private val groupsAdapter = GroupListAdapter { entry, _ -> onGroupEntryClicked(entry) }

    private val disposables = b_2()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        groupsAdapter.setFooterVisible(false)
        val view = inflater.inflate(R.layout.fragment_groups, container, false)
        layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.wall_grid_columns))
        val recyclerView = view.findViewById<DiscipleRecyclerView>(ViewIds.groupsRecyclerView)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = groupsAdapter
        recyclerView?.addOnScrollListener(scrollListener)
        viewModel.getGroupList().observe(viewLifecycleOwner, ::submitGroups)

        // Right after inflation the adapter usually has no laid-out children, so this is often
        // null and the alpha stays at its layout value until the first scroll.
        val child = layoutManager.findViewByPosition(0)
        if (child != null) {
            updateBackgroundAlpha(child.top)
        }
        return view
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The manager was attached in onCreateView before this listener was added, so it is
            // present whenever a scroll event arrives.
            val layoutManager = recyclerView.layoutManager!!
            val child = layoutManager.findViewByPosition(0)
            if (child != null) {
                updateBackgroundAlpha(child.top)
            }
        }
    }

    // Cross-fades the default and the loaded background as the first item scrolls
    private fun updateBackgroundAlpha(topOffset: Int) {
        val actionBarHeight = 34.percentOfScreenHeight(resources.getDimension(R.dimen.action_bar_height).toInt()).toFloat()
        val view = requireView()
        // A negative top means the first item has started to scroll under the top edge, so only
        // the default background is shown.
        if (topOffset < 0) {
            view.findViewById<ImageView>(ViewIds.groupsDefaultBackground).alpha = 1f
            view.findViewById<ImageView>(ViewIds.groupsBackground).alpha = 0f
        } else {
            // Linear fade over the scaled action-bar height: with a height of 100px and the first
            // item 25px from the top, the default background gets alpha 0.75 and the loaded one
            // 0.25. Offsets past that height give alphas outside 0..1.
            val percentComplete = topOffset / actionBarHeight
            view.findViewById<ImageView>(ViewIds.groupsDefaultBackground).alpha = 1 - percentComplete
            view.findViewById<ImageView>(ViewIds.groupsBackground).alpha = percentComplete
        }
    }

    override fun getScreenConfig(): ScreenConfig = ScreenConfig.groupsToolbar()

    private fun onGroupEntryClicked(groupEntry: GroupListEntry) {
        // When offline, no navigation happens and the group is not marked seen.
        if (!Connectivity.isConnected(requireActivity())) {
            SnackbarHelper(activity).showNoInternetIfOffline()
            return
        }

        when (groupEntry) {
            is GroupListEntry.GroupItem -> {
                if (groupEntry.group.layout == LayoutType.IMMERSIVE) {
                    NavigationHandler.create(requireActivity()).openImmersiveWallPager(groupEntry.group.key)
                } else {
                    NavigationHandler.create(requireActivity()).openGroupWall(groupEntry.group.key)
                }
                // A group without an id is marked seen under an empty id rather than skipped.
                accountNotificationsRepository.markCountsRead(groupEntry.group.key.orEmpty())
            }

            is GroupListEntry.GroupFooter -> {
                NavigationHandler.create(requireActivity()).openSearch()
            }
        }
    }

    private fun loadBackgroundImage() {
        val resId = appRepository.groupsDashboardImage()
        if (resId != null) {
            // Set before the request starts, so it is already true even if the load later fails.
            backgroundLoaded = true
            loadBackgroundFromApi(resId)
        } else {
            showDefaultBackground()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadBackgroundImage()
    }

    private fun submitGroups(groups: ListState<GroupListEntry>?) {
        groups?.let {
            groupsAdapter.submitList(it)
        }
    }

    override fun onResume() {
        super.onResume()

        viewModel.loadGroups()

        // Both calls run on every resume, so returning to this screen reloads the list.
        viewModel.refreshGroups()

        // The subscription is added to disposables, which handlePause clears.
        startupRepository.observeStartup()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleStartup)
            .also(disposables::add)
    }

    override fun onPause() {
        super.onPause()
        // Clears the view model's work so that list requests do not continue while paused;
        // onResume starts them again.
        viewModel.clearDisposables()
        handlePause()
    }

    /**
     * Ends the unread-count subscription made in onResume, so each resume holds one while the
     * screen is shown.
     */
    private fun handlePause() {
        disposables.clear()
    }

    private fun handleStartup(result: Either<BasicError, StartupResponse>) {
        // Startup errors are ignored and the unread counts keep their previous values.
        result.fold(
            {},
            { startupResponse ->
                groupsAdapter.setUnreadCounts(startupResponse.getNotificationCountData())
            }
        )
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun showDefaultBackground() {
        val background = view?.findViewById<ImageView>(ViewIds.groupsBackground)
        background?.setDrawableResource(R.drawable.ref_groups_dashboard_default_image)
        // Only a bitmap drawable gets blurred; other drawable types keep the plain default image
        // and leave backgroundLoaded unchanged.
        if (background?.drawable is BitmapDrawable) {
            backgroundLoaded = true
            BitmapHelper.blurBackground(background, R.drawable.ref_groups_dashboard_default_image, requireActivity())
        }
    }

    private fun loadBackgroundFromApi(resource: ImageFromApi?) {
        ImageLoader.load(resource?.versions, requireView().findViewById(ViewIds.groupsBackground) as ImageView, object : RequestListener<Bitmap> {
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // A null bitmap leaves the view as it is, with no fallback to the default.
                resource?.let {
                    view?.findViewById<ImageView>(ViewIds.groupsBackground)?.setImageBitmap(it)
                }
                // Returning false lets Glide go on and apply the result to the target as usual.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                showDefaultBackground()
                // Returning false lets Glide run its own failure handling after the default
                // background is set.
                return false
            }

        })
    }
}
