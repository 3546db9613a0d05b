/*
 * Drives a themed activity toolbar: it shows or hides its buttons, title, logo, search indicator,
 * loading spinner and hashtag follow button from a ScreenConfig and the repositories it is given.
 * The expected order is bindViews, which caches views and the activity, then bind, which starts
 * the loading subscription, then applySettings for each screen, which stores the config in
 * actionBarSettings. Follow and unfollow taps call hashtagRepository on the io scheduler and
 * handle results on the main thread. On success they flip the stored follow mode and reload
 * followed hashtags, which redraws the button from that stored config. The overflow menu forwards
 * block and ignore choices to fragments hosted in nav_host_fragment.
 */
package app.ui.share

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatDrawableManager as i_2
import androidx.navigation.fragment.NavHostFragment as c_2

import app.dialogs.DialogUtils
import app.fragment.BackPressHandler
import app.hashtags2.HashtagRepository
import app.logging2.LogHub
import app.media.NavigationHandler
import app.messages.MessagePoster
import app.musicalbum.MusicAlbumService
import app.ui.attrs.getCustomThemeFromActivity
import app.ui.setStatusBarColor

import androidx.appcompat.app.AppCompatActivity as BaseActivity

import uk.co.valroro.odins.R.id as ViewIds

import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DAppCompatTextView
import uk.co.valroro.theme.widget.text.DTextView

class HashtagToolbarController(
        private val musicRepository: MusicAlbumService,
        private val hashtagRepository: HashtagRepository,
        private val errorHandler: MessagePoster?,
        private val navigationHandler: NavigationHandler) {

    /**
     * Holds the follow, unfollow and followed-hashtag loads; cancelSubscription does not touch it,
     * so these keep running after the loading subscription is disposed.
     */
    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()
    /**
     * Only the loading-state subscription made in bind; cancelSubscription disposes it and sets it
     * to null.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null
    /**
     * The last non-null config given to applySettings. The follow and unfollow callbacks use !! on
     * it, so a response that arrives before any config has been applied throws.
     */
    private var actionBarSettings: ScreenConfig? = null
    private lateinit var activity: BaseActivity
    private var loadingIcon: ImageView? = null
    private var logoImage: ImageView? = null
    private var homeIcon: ImageView? = null
    private var headerView: View? = null
    private var searchView: SearchView? = null
    private var titleText: TextView? = null
    private var popupMenuFactory: PopupMenuFactory? = null
    private var toolbarLayout: View? = null
    private var toolbarBackground: View? = null

    /**
     * Kept apart from the view so that bind can re-apply it and updateTitleMargins can count the
     * search indicator without looking the view up.
     */
    private var searchType: ShareContentType = ShareContentType.NONE

    /**
     * Stops only the loading subscription; calling it twice is harmless because the field is null
     * after the first call.
     */
    fun cancelSubscription() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Needs bindViews first: until then loadingIcon is null, so updateLoadingAnimation does
     * nothing, and the margin count misses the spinner. A second call replaces disposable without
     * disposing the earlier subscription.
     */
    fun bind(activity: BaseActivity) {
        applySearchType(activity, searchType)
        // Keep the loading indicator in sync with the music repository's loading state
        disposable = musicRepository.getLoading()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ loading -> updateLoadingAnimation(loading) }, { error -> errorHandler?.postException(error) })
        // Applies the repository's current value directly as well, so the icon reflects the state
        // without waiting for the subscription to emit.
        updateLoadingAnimation(musicRepository.getLoading().value)
        // Runs after applySearchType and the loading update, because the margin count reads the
        // search type and the spinner's visibility.
        updateTitleMargins(activity)
    }

    /**
     * Re-styles the whole toolbar for one screen. The order matters: each view is updated first,
     * the config is stored next, and the icon tints come last. A null config leaves every view,
     * and the stored config, as it was.
     */
    fun applySettings(activity: BaseActivity, screenConfig: ScreenConfig?) {
        if (screenConfig == null) {
            LogHub.instance.logDebug("Hmm Actionbar settings null? well lets ignore it.")
            return
        }

        val barColor: Int = getCustomThemeFromActivity(activity).getColour(screenConfig.backgroundColourId)
        activity.findViewById<Toolbar>(ViewIds.toolbar)?.setBackgroundColor(barColor)

        setStatusBarColor(activity, barColor)
        // Registers the toolbar found by id as the support action bar each time, so the menu and
        // title handling of the activity follow the current screen.
        activity.setSupportActionBar(activity.findViewById(ViewIds.toolbar))

        headerView?.visibility = screenConfig.headerVisibility
        titleText?.visibility = screenConfig.titleVisibility
        searchView?.visibility = screenConfig.searchViewVisibility
        toolbarLayout?.visibility = screenConfig.searchFiltersVisibility
        toolbarBackground?.setBackgroundColor(barColor)

        if (screenConfig.isToolbarVisible)
            activity.findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.VISIBLE
        else
            activity.findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.GONE
        updateLoadingAnimation(musicRepository.getLoading().value)
        // Takes homeIcon and popupMenuFactory, which stay null until bindViews has run.
        screenConfig.setupMenuButton(homeIcon, popupMenuFactory)
        updateLeftIcon(activity, screenConfig.leftIconMode, screenConfig)
        applySearchType(activity, screenConfig.searchType)
        updateFollowButton(activity, screenConfig.followButton)
        setSettingsVisible(activity, screenConfig.showSettings)
        setSaveButtonVisible(activity, screenConfig.showSaveButton)
        activity.findViewById<TextView>(R.id.post_button)?.visibility = if (screenConfig.showPostButton) View.VISIBLE else View.GONE
        setEditProfileVisible(activity, screenConfig.showEditProfile)
        setNextButtonVisible(activity, screenConfig.showNextButton)
        setApplyButtonVisible(activity, screenConfig.showApplyButton)
        setInfoIndicator(activity, screenConfig.showInfo)
        setSearchFiltersVisible(activity, screenConfig.searchFiltersVisibility)
        applyTitle(activity, screenConfig)
        // Tapping the toolbar image or title is wired again on every apply, and each new listener
        // replaces the previous one on those views.
        setToolbarClickListeners(activity)
        // Stored only after updateFollowButton has run, so a follow result that arrives during
        // this call still reads the previous config.
        actionBarSettings = screenConfig

        homeIcon?.setColorFilter(getCustomThemeFromActivity(activity).getColour(screenConfig.iconColourId))
        loadingIcon?.setColorFilter(getCustomThemeFromActivity(activity).getColour(screenConfig.iconColourId))
    }

    fun setApplyButtonVisible(activity: BaseActivity, visible: Boolean) {
        activity.findViewById<TextView>(R.id.apply_button)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Uses i_2 to resolve the drawable; the RestrictedApi warning is suppressed for that call.
     */
    @SuppressLint("RestrictedApi")
    fun updateLeftIcon(activity: BaseActivity, mode: LeftIconMode, screenConfig: ScreenConfig) {
        val toolbarBackButton = activity.findViewById<DAppCompatImageView>(R.id.toolbar_back_button)

        // Only BACK and CLOSE show the custom button, with the back or close drawable tinted with
        // iconColourId. A click calls activity.onBackPressed for both. Any other mode hides the
        // button.
        if (mode == LeftIconMode.BACK || mode == LeftIconMode.CLOSE) {
            val drawableRes = if (mode == LeftIconMode.BACK) R.drawable.ic_back_button_toolbar else R.drawable.ic_baseline_close_24px
            val drawable = i_2.get().getDrawable(activity, drawableRes)
            toolbarBackButton?.setImageDrawable(drawable)
            toolbarBackButton?.setColorFilter(getCustomThemeFromActivity(activity).getColour(screenConfig.iconColourId))
            toolbarBackButton?.visibility = View.VISIBLE
            toolbarBackButton?.setOnClickListener { activity.onBackPressed() }
        } else {
            toolbarBackButton?.visibility = View.GONE
        }

        // Disable default Toolbar back button.
        activity.findViewById<Toolbar>(ViewIds.toolbar)?.navigationIcon = null
    }

    fun setEditProfileVisible(activity: BaseActivity, visible: Boolean) {
        activity.findViewById<ImageView>(R.id.edit_profile_button)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSearchFiltersVisible(activity: BaseActivity, visibility: Int) {
        activity.findViewById<View>(R.id.search_filters)?.visibility = visibility
    }

    /**
     * Redraws the follow control from record.mode. The whole update is skipped if the layout has
     * no follow_unfollow_indicator. FOLLOW and UNFOLLOW show the container with an animated layout
     * transition and hide the progress bar. NONE removes the transition, hides the control and
     * drops its click listener.
     */
    fun updateFollowButton(activity: BaseActivity, record: ShareState) {
        val followUnfollowIndicator = activity.findViewById<TextView>(R.id.follow_unfollow_indicator)
        val followProgress = activity.findViewById<ProgressBar>(R.id.follow_progress)
        val followUnfollowContainer = activity.findViewById<ViewGroup>(R.id.follow_unfollow_container)

        followUnfollowIndicator?.let {
            when (record.mode) {
                ShareState.ShareMode.FOLLOW -> {
                    followUnfollowContainer.layoutTransition = LayoutTransition()
                    followUnfollowContainer?.visibility = View.VISIBLE
                    followUnfollowIndicator?.visibility = View.VISIBLE
                    followProgress.visibility = View.GONE
                    followUnfollowIndicator?.text = activity.getString(R.string.hashtag_follow)
                    followUnfollowIndicator?.visibility = View.VISIBLE
                    // A tap swaps the label for the progress bar before the request starts.
                    // record.tag must be non-null by then. The label comes back through
                    // updateFollowButton once the request finishes.
                    followUnfollowIndicator?.setOnClickListener { v ->
                        v.visibility = View.GONE
                        followProgress.visibility = View.VISIBLE
                        followHashtag(activity, record.tag!!)
                    }
                }
                ShareState.ShareMode.UNFOLLOW -> {
                    followUnfollowContainer.layoutTransition = LayoutTransition()
                    followUnfollowContainer?.visibility = View.VISIBLE
                    followUnfollowIndicator?.visibility = View.VISIBLE
                    followProgress.visibility = View.GONE
                    followUnfollowIndicator?.text = activity.getString(R.string.hashtag_unfollow)
                    followUnfollowIndicator?.visibility = View.VISIBLE
                    // Unfollowing needs a confirmation first: only the dialog's positive action
                    // hides the label, shows progress and sends the request. Dismissing the dialog
                    // changes nothing.
                    followUnfollowIndicator?.setOnClickListener { v ->
                        DialogUtils.showDialog(v.context, null,
                                v.context.getString(R.string.hashtag_unfollow_dialog_desc, record.tag),
                                v.context.getString(R.string.hashtag_unfollow),
                                null,
                                DialogInterface.OnClickListener { dialog, which ->
                            followUnfollowIndicator?.visibility = View.GONE
                            followProgress.visibility = View.VISIBLE
                            unfollowHashtag(activity, record.tag!!)
                        }, null)
                    }
                }
                ShareState.ShareMode.NONE -> {
                    followUnfollowContainer.layoutTransition = null
                    followUnfollowContainer?.visibility = View.GONE
                    followUnfollowIndicator?.visibility = View.GONE
                    followUnfollowIndicator.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * The colour filter is applied even when the icon is hidden, so it is already tinted when
     * shown.
     */
    fun setInfoIndicator(activity: BaseActivity, visible: Boolean, colourId: String = "top_bar_text") {
        activity.findViewById<ImageView>(R.id.info_indicator)?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
            it.setColorFilter(getCustomThemeFromActivity(activity).getColour(colourId))
        }
    }

    fun setNextButtonVisible(activity: BaseActivity, visible: Boolean) {
        activity.findViewById<TextView>(R.id.next_button)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSaveButtonVisible(activity: BaseActivity, visible: Boolean) {
        activity.findViewById<TextView>(R.id.profile_save_button)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Stores the type before the view lookup, so the margin count uses the new type even when the
     * layout has no search_indicator. ARCHIVE and HASHTAG both show the icon and open search. NONE
     * hides it but leaves any earlier click listener in place.
     */
    fun applySearchType(activity: BaseActivity, searchType: ShareContentType, colourId: String = "top_bar_text") {
        this.searchType = searchType
        activity.findViewById<DAppCompatImageView>(R.id.search_indicator)?.let {
            it.setColorFilter(getCustomThemeFromActivity(activity).getColour(colourId))
            when (searchType) {
                ShareContentType.ARCHIVE -> {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener { NavigationHandler.from(activity).openSearch() }
                }
                ShareContentType.HASHTAG -> {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener { NavigationHandler.from(activity).openSearch() }
                }
                ShareContentType.NONE -> {
                    it.visibility = View.GONE
                }
            }
        }
    }


    /**
     * visible must be non-null whenever the settings button exists, because of the !!. The tint is
     * set only when the button is shown.
     */
    fun setSettingsVisible(activity: BaseActivity, visible: Boolean?, colourId: String = "top_bar_text") {
        val settingsButton = activity.findViewById<ImageView>(R.id.settings_button)
        settingsButton?.let {
            if (visible!!) {
                it.visibility = View.VISIBLE
                it.setColorFilter(getCustomThemeFromActivity(activity).getColour(colourId))
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * A tap on the toolbar image or title does not navigate itself. It calls consumeBackPress on
     * every BackPressHandler child fragment of each c_2 fragment in the activity's fragment
     * manager.
     */
    fun setToolbarClickListeners(activity: BaseActivity) {
        val toolbarImage = activity.findViewById<ImageView>(R.id.toolbar_image)
        val toolbarText = activity.findViewById<TextView>(R.id.toolbar_text)
        val toolbarOnClickListener = View.OnClickListener {
            activity.supportFragmentManager.fragments
                    .filterIsInstance<c_2>()
                    .forEach {
                        it.childFragmentManager.fragments
                                .filterIsInstance<BackPressHandler>()
                                .forEach { it.consumeBackPress() }
                    }
        }

        toolbarImage?.setOnClickListener(toolbarOnClickListener)
        toolbarText?.setOnClickListener(toolbarOnClickListener)
    }

    /**
     * Hides both the logo and the title text, clears the text, and then shows exactly one of them.
     * With TRY_IMAGE_FIRST, a titleImageRes drawable that is not a GradientDrawable goes into the
     * logo view. A GradientDrawable is treated as having no real image: the launcher icon is used
     * if a drawable named ic_launcher exists, otherwise the title text. Any other mode always
     * shows the text.
     */
    fun applyTitle(activity: BaseActivity, screenConfig: ScreenConfig?) {
        screenConfig?.let {
            val drawable = androidx.core.content.ContextCompat.getDrawable(activity, it.titleImageRes)
            val isGradient = drawable is GradientDrawable
            // getIdentifier returns 0 when no such resource exists, which is what this check
            // relies on.
            val isAppLogoAvailable = 0 != activity.getResources().getIdentifier("ic_launcher", "drawable", activity.getPackageName())

            val logoView = activity.findViewById<ImageView>(ViewIds.logo_image)
            val titleTextView = activity.findViewById<DAppCompatTextView>(ViewIds.toolbar_title)
            logoView?.visibility = View.GONE
            titleTextView?.visibility = View.GONE

            val titleView = activity.findViewById<DAppCompatTextView>(ViewIds.toolbar_title)
            titleView?.setTextColor(getCustomThemeFromActivity(activity).getColour(it.titleColourId))

            val imageView = activity.findViewById<ImageView>(ViewIds.logo_image)
            var textView = activity.findViewById<DAppCompatTextView>(ViewIds.toolbar_title)
            textView?.text = ""

            if (it.titleDisplayMode == ImageDisplayMode.TRY_IMAGE_FIRST) {
                if (!isGradient) {
                    imageView?.visibility = View.VISIBLE
                    imageView?.setImageDrawable(drawable)
                } else {
                    if (isAppLogoAvailable) {
                        imageView?.visibility = View.VISIBLE
                        imageView?.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_launcher))
                    } else {
                        textView?.visibility = View.VISIBLE
                        textView?.text = it.title
                    }
                }
            } else {
                textView?.visibility = View.VISIBLE
                textView?.text = it.title
            }

            // Called here because showing or hiding the logo can go along with a different search
            // type that was set earlier in applySettings.
            updateTitleMargins(activity)
        }
    }

    /**
     * Acts only after bindViews has found loading_icon. The icon's drawable must be an
     * AnimationDrawable, or the cast throws. A null value counts as not loading: the icon is
     * hidden and the animation stopped. While loading, a tap opens the music player.
     */
    fun updateLoadingAnimation(loading: Boolean?) {
        if (loadingIcon != null) {
            loadingIcon?.visibility = if (loading == true) View.VISIBLE else View.GONE
            if (loading == true) {
                loadingIcon?.setOnClickListener { v -> navigationHandler.openMusicPlayer() }
                val drawable = loadingIcon?.drawable as AnimationDrawable
                drawable.start()
            } else {
                val a = loadingIcon?.drawable as AnimationDrawable
                a.stop()
            }
        }
    }

    /**
     * On failure, fold posts the no-connection message and redraws the button from the unchanged
     * stored mode, which brings back the Unfollow label. On success the stored mode becomes
     * FOLLOW, and the followed-hashtag reload then redraws the button.
     */
    fun unfollowHashtag(activity: BaseActivity, tag: String) {
        compositeDisposable.add(hashtagRepository.unfollowHashTag(tag)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    it.fold({
                        errorHandler?.postErrorText(activity.getString(R.string.no_internet_connection))
                        updateFollowButton(activity, actionBarSettings!!.followButton)
                    }, {
                        actionBarSettings!!.followButton.mode = ShareState.ShareMode.FOLLOW
                        loadFollowedHashtags(activity)
                    })
                })
    }

    /**
     * Gives the title the same left and right margin of actionbar_icon_size × 7 / 4 for each
     * visible control. The controls counted are the action button, the loading spinner and the
     * search indicator, with a minimum of one. Integer arithmetic runs left to right: a 30 px icon
     * with two controls gives 30×7=210, 210/4=52, 52×2=104 px on each side.
     */
    fun updateTitleMargins(activity: BaseActivity) {
        var visibleControls = 0
        visibleControls += if (activity.findViewById<DAppCompatImageView>(ViewIds.toolbar_action_button)?.visibility == View.VISIBLE) 1 else 0
        visibleControls += if (activity.findViewById<DImageView>(ViewIds.loading_icon)?.visibility == View.VISIBLE) 1 else 0
        visibleControls += if (searchType == ShareContentType.NONE) 0 else 1

        // Even with no visible controls, one icon's worth of margin is kept on both sides.
        if (visibleControls == 0) visibleControls = 1

        val params = activity.findViewById<DAppCompatTextView>(ViewIds.toolbar_title)?.layoutParams as RelativeLayout.LayoutParams?
        var margin = 0
        margin += activity.getResources().getDimension(R.dimen.actionbar_icon_size).toInt() * 7 / 4 * visibleControls
        params?.setMargins(margin, 0, margin, 0)
    }

    /**
     * Mirrors unfollowHashtag. On failure the stored mode stays FOLLOW, so the Follow label
     * returns. On success the mode becomes UNFOLLOW before the reload redraws the button.
     */
    fun followHashtag(activity: BaseActivity, tag: String) {
        compositeDisposable.add(hashtagRepository.followHashtag(tag)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    it.fold({
                        errorHandler?.postErrorText(activity.getString(R.string.no_internet_connection))
                        updateFollowButton(activity, actionBarSettings!!.followButton)
                    }, {
                        actionBarSettings!!.followButton.mode = ShareState.ShareMode.UNFOLLOW
                        loadFollowedHashtags(activity)
                    })
                })
    }

    /**
     * The loaded list itself is ignored. Each emission only redraws the follow button from the
     * stored config, and nothing is redrawn if no config is stored yet.
     */
    fun loadFollowedHashtags(activity: BaseActivity) {
        compositeDisposable.add(hashtagRepository.getFollowedHashtags()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { actionBarSettings?.let { updateFollowButton(activity, it.followButton) } })
    }

    /**
     * The popup factory is built once, with the application context, and kept across calls. The
     * views are looked up again on every call, so calling this after the content view changes
     * rebinds them. It sets the lateinit activity that the two reset methods need.
     */
    fun bindViews(activity: BaseActivity) {
        if (popupMenuFactory == null)
            popupMenuFactory = createPopupMenu(activity.getApplicationContext())

        logoImage = activity.findViewById<ImageView>(ViewIds.logo_image)
        homeIcon = activity.findViewById<DAppCompatImageView>(ViewIds.home_icon)
        titleText = activity.findViewById<DTextView>(ViewIds.title_text)
        headerView = activity.findViewById<View>(ViewIds.header_view)
        loadingIcon = activity.findViewById<DImageView>(ViewIds.loading_icon)
        searchView = activity.findViewById<SearchView>(ViewIds.search_view)
        toolbarBackground = activity.findViewById<LinearLayout>(ViewIds.toolbar_background)
        toolbarLayout = activity.findViewById<RelativeLayout>(ViewIds.toolbar_layout)
        this.activity = activity;
    }


    /**
     * Calls onConfirm on each child of nav_host_fragment that is a ConfirmListener. Nothing
     * happens if that host is absent.
     */
    fun resetBlockUserFragments() {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        fragment?.childFragmentManager?.fragments?.let {
            for (f in it) {
                (f as? ConfirmListener)?.let { it.onConfirm() }
            }
        }
    }

    /**
     * Like resetBlockUserFragments, but calls onCancel on each child that is a CancelListener.
     */
    fun resetIgnoreMessageFragments() {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        fragment?.childFragmentManager?.fragments?.let {
            for (f in it) {
                (f as? CancelListener)?.let { it.onCancel() }
            }
        }

    }

    private fun createPopupMenu(applicationContext: Context): ProfileOverflowMenu {
        return HashtagToolbarController.ProfileOverflowMenu(applicationContext, this)
    }

    /**
     * Keeps a reference to the controller, so menu choices are routed back to it and then to the
     * hosted fragments.
     */
    private class ProfileOverflowMenu(private val context: Context,
                                      private val controller: HashtagToolbarController) : PopupMenuFactory {

        /**
         * Inflates menuId into a popup anchored at the given view. The block and ignore items
         * return true to mark them handled. Any other item returns false and is left to the
         * default handling.
         */
        override fun showMenu(view: View, menuId: Int) {
            val popup = PopupMenu(context, view)
            popup.inflate(menuId)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.fmprofile_block_user -> {
                        controller.resetBlockUserFragments()
                        true
                    }
                    R.id.fmprofile_ignore_messages -> {
                        controller.resetIgnoreMessageFragments()
                        true
                    }
                    else -> false
                }
            }
            popup.show()
        }
    }
}
