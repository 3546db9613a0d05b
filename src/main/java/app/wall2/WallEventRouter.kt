/*
 * Routes user actions emitted by a WallFeedController to navigation, sharing and deep-link
 * handling on an Android screen. bindObservers subscribes one handler to each controller stream
 * under the VIEW lifecycle key, and each handler turns the emitted value into a call on a
 * NavigationHandler, ButtonNavigation, ShareHelper, PostOnWallNavigation or DeepLinkExecutor. The
 * subscriptions are held in a map exposed through ScopedDisposables, and refreshView releases the
 * VIEW group. Three handlers also record the id of the post they acted on in currentId.
 */
package app.wall2

import android.app.Activity
import android.content.res.Resources
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import account.AccountRepository
import app.lifecycle.LifecycleScope
import app.lifecycle.ScopedDisposables
import app.lifecycle.subscribeToSubject
import app.media.NavigationHandler
import app.media.ShareHelper
import app.messages.MessagePoster
import app.picker.PickRequestCode
import app.posts2.PostImageLink
import app.wall.WallFeedController
import app.wall.WallPostViewModel
import app.wall.preview.PostOnWallNavigation
import app.wall3.EditPostData
import app.wall3.VideoOpenData
import deeplink.DeepLinkNavigator
import io.reactivex.disposables.CompositeDisposable as DisposableGroup
import button.ButtonState
import app.wall2.ExternalLink as ExternalLink2
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import uk.co.valroro.odins.R

/**
 * Holds no screen state of its own apart from currentId and the subscription map, so the fragment
 * and activity are passed in at bind time rather than kept as fields.
 */
class WallEventRouter (
    override val lifecycleOwner: LifecycleOwner,
    private val fc: WallFeedController,
    private val messagePipe: MessagePoster,
    private val deepLinkExecutor: DeepLinkExecutor,
    private val resources: Resources,
    private val accountRepository: AccountRepository,
    private val postOnWallNavigation: PostOnWallNavigation,
    private val buttonNavigation: ButtonNavigation
)  : ScopedDisposables {

    /**
     * Set by onReactionChanged, openEditPost and playVideo to the post they handle; openEditPost
     * resets it to null when it receives a null value.
     */
    var currentId : String? = null

    /**
     * One disposable group per lifecycle key; bindObservers only ever registers under
     * LifecycleScope.VIEW.
     */
    private val stateByKey = mutableMapOf<LifecycleScope, DisposableGroup>()

    /**
     * Hands the live map itself, not a copy, so subscriptions added through it land in stateByKey.
     */
    override fun disposables(): MutableMap<LifecycleScope, DisposableGroup> = stateByKey

    private fun openPage(navigationHandler: NavigationHandler, hashtag: String) {
        navigationHandler.openPageWithTitle(hashtag)
    }

    private fun openProfileTab(navigationHandler: NavigationHandler, hashtag: String) {
        // The !! throws NullPointerException when no account is signed in, unlike
        // openAccountConversation, which returns quietly in that case.
        val currentAcc = accountRepository.getCurrentAccount()!!

        navigationHandler.openAccountProfile(hashtag, currentAcc.id.toLong())
    }

    private fun shareLink(activity: FragmentActivity, pair: Pair<WallPostViewModel, ShareLink>) {
        val helper = ShareHelper()
        // Missing author name or paragraph text become empty strings, so sharing still proceeds
        // with blank title or description.
        val title = pair.first.authorVm.data.value?.name ?: ""
        val desc = pair.first.paragraphVm.textLiveData().value?.toString() ?: ""

        helper.shareLink(title, desc, activity, pair.second)
    }

    private fun openLink(
        activity: FragmentActivity,
        r: Triple<String, Boolean, ButtonState>?
    ) {
        // Returns without navigating when the triple itself is null or the button state carries no
        // url; the button's external flag decides how the url is opened.
        val navTarge = r?.third ?: return
        val url = navTarge.url ?: return

        buttonNavigation.navigate(activity, url, navTarge.external)
    }

    fun bindObservers(fragment: Fragment) {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must be called after attachment; the one NavigationHandler built here is shared by all
        // handlers below.
        val activity = fragment.requireActivity()
        val navigationHandler = NavigationHandler.forActivity(activity)

        // Every subscription uses the VIEW key with this router as owner and messagePipe as error
        // handler, which is what lets refreshView drop them all together.
        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.reactionStream,
            onNext = {
                onReactionChanged(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.timestampsStream,
            onNext = {
                openConversationIfReady(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.hashtagsStream,
            onNext = {
                openImageGallery(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.dotMenuStream,
            onNext = {
                playVideo(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.hashtagStream,
            onNext = {
                showImage(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.socialStream,
            onNext = {
                openEditPost(
                    fragment,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.pollStream,
            onNext = {
                openProfileTab(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.errorStream,
            onNext = {
                openPage(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.paragraphStream,
            onNext = {
                openExternalLink(
                    activity,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.timestampStream,
            onNext = {
                openAccountConversation(
                    navigationHandler,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.titleStream,
            onNext = {
                navigateIfTitleChanged(
                    navigationHandler,
                    activity,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.paywallStream,
            onNext = {
                openLink(
                    activity,
                    it
                )
            },
            errorHandler = messagePipe
        )

        subscribeToSubject(
            owner = this,
            key = LifecycleScope.VIEW,
            subject = fc.shareLinkStream,
            onNext = {
                shareLink(
                    fragment
                        .requireActivity(),
                    it
                )
            },
            errorHandler = messagePipe
        )


        // Clears observers this owner already has on the stream before adding one, so calling
        // bindObservers again does not stack duplicate deep-link handlers.
        fc.menuVmStream.removeObservers(lifecycleOwner)
        fc.menuVmStream.observe(lifecycleOwner) { deepLink ->
            handleDeepLink(
                navigationHandler,
                activity,
                deepLink
            )
        }
    }

    /**
     * Calls dispose for the VIEW key, the same key every subscription in bindObservers is stored
     * under; bindObservers must be called again to resume routing.
     */
    fun refreshView() {
        dispose(LifecycleScope.VIEW)
    }

    /**
     * The third element of the triple is ignored; only the post id and the image flag reach the
     * comments screen.
     */
    private fun onReactionChanged(
        navigationHandler: NavigationHandler,
        r: Triple<Long, Boolean, PickRequestCode>
    ) {
        val postId = r.first
        val isImage = r.second
        currentId = postId.toString()

        navigationHandler.openPostComments(postId, isImage)
    }

    private fun openEditPost(fragment: Fragment, e: EditPostData?) {
        // Assigned before the null check, so a null event clears currentId.
        currentId = e?.postId

        e?.let {
            // The anchor's y is shifted up by the navigation bar height
            val args = PostOnWallNavigation.Args(
                group = it.postGroup,
                action = PostOnWallFragment.ActionType.EDIT,
                postId = it.postId.toLong(),
                postText = it.postContent,
                link = false,
                x = it.anchor[0],
                y = it.anchor[1] - resources.getDimension(R.dimen.navigation_bar_height)
                    .toInt(),
                mentions = it.mentions
            )

            postOnWallNavigation.open(fragment, args)
        }
    }

    fun openExternalLink(activity: FragmentActivity, externalLink: ExternalLink2) {
        val url = externalLink.url
        // Always passes false as the external flag, unlike openLink, which forwards the button's
        // own flag.
        buttonNavigation.navigate(activity, url, false)
    }

    fun showImage(
        navigationHandler: NavigationHandler,
        url: String
    ) {
        // Wraps the single url in an ImageVersions2 with one entry under key "1024", the only
        // version the viewer receives.
        val imgVers = ImageVersions2(mapOf("1024" to ImageVersion2(url)))
        navigationHandler.openImage(imgVers)
    }

    fun navigateIfTitleChanged(
        navigationHandler: NavigationHandler,
        activity: Activity,
        tag: String
    ) {
        // If the toolbar view is absent the lookup gives null, which differs from any tag, so
        // navigation happens; with the toolbar showing "news", tag "news" does nothing and tag
        // "sport" opens a page.
        val titleView = activity.findViewById<TextView>(R.id.toolbar_text)
        if (titleView?.text != tag) {
            navigationHandler.openPageWithTitle(tag)
        }
    }

    private fun handleDeepLink(
        navigationHandler: NavigationHandler,
        activity: FragmentActivity,
        postImageLink: PostImageLink
    ) {
        // A link without a url is dropped silently; otherwise the shareable flag goes into the
        // executor arguments.
        val link = postImageLink.url ?: return

        val deepLinkExecutorArguments = deepLinkExecutor.create(link, postImageLink.shareable)
        // A new navigator is built per link, tying execution to the current activity and
        // navigation handler.
        val deepLinkNavigator = DeepLinkNavigator(activity = activity, navigationHandler = navigationHandler)

        deepLinkExecutor.execute(deepLinkNavigator, false, deepLinkExecutorArguments)
    }

    fun openImageGallery(navigationHandler: NavigationHandler, images: Pair<ArrayList<String>, Int>) {
        // The pair holds the image paths and the index of the image to show first.
        val (paths, index) = images
        navigationHandler
            .openImageGallery(
                paragraphImages = paths,
                index = index
            )
    }

    fun openAccountConversation(navigationHandler: NavigationHandler, l: Long) {
        // Returns without navigating when no account is signed in; l is the account being opened
        // and ownerId the signed-in one.
        val ownerId = accountRepository.getCurrentAccount()?.id?.toLong() ?: return

        navigationHandler.navigateToAccount(l, ownerId)
    }


    fun openConversationIfReady(
        navigationHandler: NavigationHandler,
        l: Long?
    ) {
        // Same as openAccountConversation but also accepts a null id, returning early when either
        // the id or the signed-in account is missing.
        val ownerId = accountRepository.getCurrentAccount()?.id?.toLong()

        if (ownerId == null || l == null) {
            return
        }

        navigationHandler.navigateToAccount(l, ownerId)
    }

    fun playVideo(navigationHandler: NavigationHandler, video : VideoOpenData) {
        // videoId and postId are strings parsed with toLong, which throws NumberFormatException on
        // non-numeric values; the final argument is always true.
        this.currentId = video.postId
        navigationHandler.openVideo(
            video.videoId.toLong(),
            video.checkForAds,
            video.postId.toLong(),
            video.liked,
            true
        )
    }
}
