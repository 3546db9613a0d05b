/*
 * Shows a user's followers and followings in two pager tabs. The user and the starting tab come
 * from a Bundle built by createArguments. onCreate passes the user to the view model and picks the
 * tab. onResume starts observing and refreshing, and onPause disposes that work, so the two must
 * stay paired. After each refresh the connection is checked, and a failed follow action can show
 * an error dialog.
 */
package uk.co.valroro.domain.friendsandfollowers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.apierror.ApiError
import app.apierror.ErrorKind
import app.di.AppConnectivity
import app.fragment.TabFragment
import friends.ErrorDialogHelper
import friends.FriendViewModel
import friends.FriendsListFragment
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider
import app.media.NavigationHandler
import redirect.Connectivity
import app.ui.share.ScreenConfig
import uk.co.valroro.odins.R
import app.ui.LambdaViewModelFactory

abstract class FriendsPagerFragment : TabFragment() {

    companion object {
        /**
         * A null userId or userName leaves its key out, so the reader in onCreate sees it as
         * missing. The tab is always stored.
         */
        fun createArguments(userId: Long?, userName: String?, tab: FriendsListType): Bundle {
            val bundle = Bundle()
            userId?.also { bundle.putLong("USER_ID", it) }
            userName?.also { bundle.putString("USERNAME", it) }
            bundle.putSerializable("TAB", tab)
            return bundle
        }
    }

    @Inject
    lateinit var errorDialogHelper: ErrorDialogHelper

    @Inject
    lateinit var appConnectivityError: AppConnectivity

    @Inject
    lateinit var viewModelProvider: Provider<FriendViewModel>

    private val viewModel: FriendViewModel by lazy {
        ViewModelProvider(
            this, LambdaViewModelFactory(
                viewModelProvider::get
            )
        ).get(FriendViewModel::class.java)
    }

    /**
     * Its ordinal becomes the pager page in onViewCreated, so each FriendsListType ordinal must
     * match its position in createPage (FOLLOWERS 0, FOLLOWING 1).
     */
    private var selectedTab = FriendsListType.FOLLOWING

    override fun getTabTitlesArrayId() = R.array.friends_and_followings_tabs

    /**
     * Only two pages exist, and any other position throws.
     */
    override fun createPage(position: Int): Fragment {
        return when (position) {
            0 -> FriendsListFragment.newInstance(FriendsListType.FOLLOWERS)
            1 -> FriendsListFragment.newInstance(FriendsListType.FOLLOWING)
            else -> throw UnsupportedOperationException("There is no tab for position=$position")
        }
    }

    override fun getIndicatorColorKey() = "post_tint"

    /**
     * Runs after each refresh. When the device is offline, an IOException goes to the connectivity
     * error handler.
     */
    private fun checkConnectivity() {
        if (!Connectivity.isConnected(requireActivity())) {
            appConnectivityError.handleError(IOException())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id (the deep link to the user's own followers) is null, so the view model
        // falls back to the current account.
        val userId = arguments?.takeIf { it.containsKey("USER_ID") }?.getLong("USER_ID")
        val userName = arguments?.getString("USERNAME")
        viewModel.setupFriendInfo(userId, userName)
        (arguments?.getSerializable("TAB") as FriendsListType?)?.let { selectedTab = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_friends_and_followings, container, false)
    }

    /**
     * Nothing is shown when the error kind is NONE. If the status was ignored, closing the dialog
     * opens the notifications screen.
     */
    private fun handleFriendRequest(followStatus: ApiError) {
        val openNotification = followStatus.isIgnored()
        val errorDialogType = followStatus.getErrorKind()
        if (errorDialogType != ErrorKind.NONE) {
            errorDialogHelper.showErrorDialog(this, errorDialogType) {
                if (openNotification) {
                    NavigationHandler.create(requireActivity())
                        .openNotifications(null)
                }
            }.show()
        }
    }

    override fun getLayoutMode() = View.GONE

    override fun getScreenConfig(): ScreenConfig {
        // The title depends on the friend set up in onCreate, which runs before this.
        return ScreenConfig.withTitle(viewModel.getFriendName())
    }

    override fun onPause() {
        super.onPause()
        viewModel.disposeAll()
    }

    override fun onResume() {
        super.onResume()
        viewModel.observeFriends()
        viewModel.refreshAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.refreshed.observe(viewLifecycleOwner) { checkConnectivity() }
        // The !! expects a non-null status and throws if the view model posts null.
        viewModel.followActionStatus.observe(viewLifecycleOwner) { handleFriendRequest(it!!) }
        // With only two pages and a limit of 3, both tabs stay created while the user switches
        // between them.
        viewPager?.offscreenPageLimit = 3
        viewPager?.currentItem = selectedTab.ordinal
    }

    class EntryPoint : FriendsPagerFragmentBase()
}
